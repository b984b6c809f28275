/*
 * Named list of cuts kept newest first, with removal helpers that either delete the stored image
 * through the cuts manager or leave it in place.
 */
package nl.galrelor.data;

import java.io.Serializable;
import java.util.ArrayList;

import nl.galrelor.library.CutsManager;

public class CutList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private ArrayList<Cut> list;

    public CutList() {
        this.list = new ArrayList<Cut>();
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Cut> getList() {
        return this.list;
    }

    public void addCut(Cut cut) {
        // Inserting at index 0 keeps the newest cut first.
        this.list.add(0, cut);
    }

    public void deleteCut(Cut cut, boolean removeImage) {
        if(removeImage)
            CutsManager.sharedInstance().deleteCutImage(cut);

        // Removes by identity, since Cut does not override equals.
        this.list.remove(cut);
    }

    public void deleteCheckedCuts() {
        // Walks backwards so removing an item does not shift the indices still to visit; stored
        // images are kept.
        for(int i = this.list.size() - 1; i>=0; i--) {
            Cut cut = this.list.get(i);
            if(cut.isChecked()) {
                this.list.remove(i);
            }
        }
    }

    public void removeAllCuts() {
        for(int i = this.list.size() - 1; i>=0; i--) {
            // Unlike deleteCheckedCuts, this also deletes each cut's image.
            deleteCut(this.list.get(i), true);
        }
    }
}
