package uk.co.lanvino.besun;

/*
 * An interface for an item click listener
 */
public interface ItemClickListener {

    /**
     * Item has been clicked
     *
     * @param position The position in the collection.
     */
    public boolean onItemClick(int position);
}
