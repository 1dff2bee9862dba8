/*
 * A mutable list of items that starts empty and is filled directly by callers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChildList {
	public List<ChildItem> children = new ArrayList<>();
}
