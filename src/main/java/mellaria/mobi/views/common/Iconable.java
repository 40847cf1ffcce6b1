package mellaria.mobi.views.common;

/**
 * Interface for elements that are iconable, i.e. they have an icon
 */
public interface Iconable {

	/**
	 * Implementations return the value used as this element's icon.
	 */
	public int getIcon();

}
