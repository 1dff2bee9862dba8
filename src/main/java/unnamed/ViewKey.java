package unnamed;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a device in a profile by its name and tag.
 */
public final class ViewKey implements Serializable {
	public String name;
	public String tag;

	public ViewKey(String name, String tag) {
		this.name = name;
		this.tag = tag;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ViewKey)) return false;
		return Objects.equals(name, ((ViewKey) o).name) && Objects.equals(tag, ((ViewKey) o).tag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, tag);
	}
}
