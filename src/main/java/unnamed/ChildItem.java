/*
 * Holds one item's name, a path whose first segment names its source.
 */
package unnamed;

public class ChildItem {
	public String name;

	public ChildItem(String name) {
		this.name = name;
	}
}
