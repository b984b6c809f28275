/*
 * A user-saved clipping, either an image or a note, that remembers its source folder by that
 * folder's unique id rather than by reference, so the object stays serializable. The linked folder
 * is looked up again in the API manager's current folder list on request. The image is stored and
 * read through the cuts manager, so the bitmap is never part of the serialized object.
 * textTimeAgoSimple formats the age since creation.
 */
package nl.galrelor.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import nl.galrelor.library.APIManager;
import nl.galrelor.library.CutsManager;

public class Cut implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cutId;
    private CutType type;
    private String folderId;
    private long timestampCreated;
    private String title;
    private String note;
    private boolean checked;

    public enum CutType {
        CutTypeImage,
        CutTypeNote
    }

    public Cut(CutType type, Folder folder) {
        this.type = type;
        // Stores the composite id from getUniqueFolderId, which is the key getLinkedFolder matches
        // against.
        this.folderId = folder != null ?  folder.getUniqueFolderId() : null;
        this.checked = false;
        // The id is the creation time in milliseconds, as text.
        this.cutId = "" + System.currentTimeMillis();
        this.timestampCreated = System.currentTimeMillis();
        this.title = folder != null ?  folder.getName() : "Notitie";
        this.note = null;
    }

    public String getCutId() {
        return cutId;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CutType getType() {
        return type;
    }

    /**
     * Linear search over the current folders; if none matches, folderId is cleared so later calls
     * return null without searching again.
     */
    public Folder getLinkedFolder() {
        if(folderId != null) {
            ArrayList<Folder> folders = APIManager.sharedInstance().getFolders();
            for(int i = 0; i < folders.size(); i++) {
                if(folders.get(i).getUniqueFolderId().equals(folderId)) {
                    return folders.get(i);
                }
            }

            folderId = null;
        }

        return null;
    }

    public Bitmap getImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        File image = CutsManager.sharedInstance().fileCutImage(this);
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        return bitmap;
    }

    public void setImage(Bitmap image) {
        CutsManager.sharedInstance().saveCutImage(image, this);
    }

    /**
     * Picks the largest unit that fits and divides diff down to it. Example: 7500 seconds gives
     * 7500/60 = 125 minutes and 125/60 = 2 hours, so the result is 2 with the hour label; 90
     * seconds gives 1 with the singular minute label unless shortened.
     */
    public String textTimeAgoSimple(boolean shorten) {
        // A zero or negative creation time yields an empty string.
        if(timestampCreated <= 0)
            return "";

        int diff = (int)((System.currentTimeMillis() - timestampCreated) / 1000);
        String title;
        // A creation time later than now gets its own label and keeps the negative diff in the
        // result.
        if (diff < 0) {
            title = "toekomst";
        }
        else {
            if (diff < 60) {
                title = (!shorten ? "seconden" : "sec");
            }
            else if (diff / 60 < 60) {
                title = (!shorten ? ((diff / 60) > 1 ? "minuten" : "minuut") : "min");
                diff = diff / 60;
            }
            else if (diff / 60 / 60 < 24) {
                title = (!shorten ? ((diff / 60 / 60) > 1 ? "uur" : "uur") : "uur");
                diff = diff / 60 / 60;
            }
            else {
                title = (!shorten ? ((diff / 60 / 60 / 24) > 1 ? "dagen" : "dag") : "dagen");
                diff = diff / 60 / 60 / 24;
            }
        }

        return diff + " " + title;
    }
}
