package unnamed;

/**
 * Hears a BookLoader: event 905 when a book's catalog was loaded (result 1, or 0 when it could not
 * be), 129 when a chapter was asked for (result 3 when it may be read, 0 when not; orderState 1
 * when the user has ordered the book). cancelled is true after the loader was cancelled.
 */
public interface BookLoaderListener
{
	public void onBookLoaded(int event, int result, Catalog catalog, int orderState, boolean cancelled);
}
