package unnamed;

/**
 * The kinds of resource the plugin keeps in files/resources.
 */
public enum ResourceTypes
{
	BANNER, BOOK, DOUBLE, INIT_PAGE
}
