/*
 * A contract for checking a map of string properties and reporting a count.
 */
package p.sunmes.les.data;

import java.util.Map;

public interface DataChecker {
	public boolean validate(Map<String, String> properties);

	public int count();
}
