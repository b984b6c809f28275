package nl.galrelor.mapclustering;

/**
 * One store row of the cluster dialog; the image id is the retailer id, used to find its map icon.
 */
public class ExtendedOverlayItemDialogRowItem {

	private int imageId;
	private String title;
	private String address;

	/**
	 * Values are stored as given; a null title or address reaches the row's TextView unchanged.
	 */
	public ExtendedOverlayItemDialogRowItem(int imageId, String title, String address) {
		this.imageId = imageId;
		this.title = title;
		this.address = address;
	}

	public int getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}
}
