package app.util;

/**
 * Base type of the view helpers that MainBrowser and ImageViewActivity hold; it adds nothing.
 */
public abstract class ViewHelper {
}
