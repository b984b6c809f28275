/*
 * Keeps the user's cut lists in memory and persists the whole collection with Java serialization
 * to one file. That file lives in the directory given to setFilesDir, which must be called before
 * any other method because it also loads. Cut images are stored beside it as PNG files named from
 * the cut id. Load and save both make sure at least one default list exists.
 */
package nl.galrelor.library;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import nl.galrelor.data.Cut;
import nl.galrelor.data.CutList;

public class CutsManager
{
	private static CutsManager instance;

	private static String saveFile = "cutlists.data";
	private ArrayList<CutList> lists = new ArrayList<CutList>();

	private String dir;

	public static CutsManager sharedInstance()
	{
		if (CutsManager.instance == null)
			CutsManager.instance = new CutsManager();
		
		return CutsManager.instance;
	}
	
	/*
	 * Methods
	 */
	
	public void setFilesDir(String dir)
	{
		this.dir = dir;

		load();
	}
	
	/**
	 * Replaces the lists only when the file holds an ArrayList; a missing, unreadable or different
	 * file leaves the current lists as they were. If the result is empty, a default list is added
	 * and written.
	 */
	public void load()
	{
		File file = new File(dir, CutsManager.saveFile);
		if (file.exists())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file);
				ObjectInputStream is = new ObjectInputStream(fis);
				Object object = is.readObject();
				if (object instanceof ArrayList<?>)
				{
					lists.clear();
					lists.addAll((ArrayList<CutList>) object);
				}
				is.close();
			}
			catch (Exception ex)
			{
				Log.e("Reclamefolder", ex.toString());
				try { if (fis != null) fis.close(); } catch (IOException e) { }
			}
		}

		if (lists.size() == 0) {
			addList("Mijn prikbord");
			save();
		}
	}
	
	public void save()
	{
		// addList itself calls save, which now sees one list and so writes without recursing
		// again; this outer save then writes the same data a second time.
		if (lists.size() == 0) {
			addList("Mijn prikbord");
		}

		FileOutputStream fos = null;
		try
		{
			File file = new File(dir, CutsManager.saveFile);
			if (!file.exists())
				file.createNewFile();
			fos = new FileOutputStream(file);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(lists);
			fos.close();
			os.close();
		}
		catch (Exception ex)
		{
			Log.e("Reclamefolder", ex.toString());
			try { if (fos != null) fos.close(); } catch (IOException e) { }
		}
	}
	
	public void saveCutImage(Bitmap image, Cut cut)
	{
		File file = fileCutImage(cut);
		
		try
		{
			FileOutputStream streamFile = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 0 is ignored.
			image.compress(Bitmap.CompressFormat.PNG, 0, streamFile);
			streamFile.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void deleteCutImage(Cut cut)
	{
		File file = fileCutImage(cut);
		if (file.exists())
			file.delete();
	}
	
	/*
	 * Getters
	 */
	
	public ArrayList<CutList> getLists()
	{
		// Hands out the live list, so changes made by callers reach disk only on the next save.
		return lists;
	}
	
	public CutList addList(String name)
	{
		CutList list = new CutList();
		list.setName(name);
		lists.add(list);

		save();

		return list;
	}

	public void removeList(CutList list) {
		lists.remove(list);

		save();
	}

	public File fileCutImage(Cut cut) {
		// The same cut id always maps to the same file, so saveCutImage overwrites it and
		// deleteCutImage removes it.
		return new File(dir, "cut_" + cut.getCutId() + ".png");
	}
}
