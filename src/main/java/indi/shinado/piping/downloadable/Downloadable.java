package indi.shinado.piping.downloadable;

/**
 * An add-on that is downloaded from the store into the download folder and kept as a row.
 */
public interface Downloadable {

    /**
     * Where the file is downloaded from.
     */
    String getUrl();

    /**
     * @return the class to load from the downloaded code, or "" when the item has none
     */
    String getClassName();

    /**
     * @return the name of the downloaded file inside the download folder
     */
    String getFileName();

    /**
     * The same id that Payable gives for store items.
     */
    int getServerId();

    /**
     * Stores the item, so that it counts as downloaded.
     */
    Long save();
}
