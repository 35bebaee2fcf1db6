/* Stand-in for the lock-pattern library's collect.Lists: list factory used by its util.Randoms. */
package bratania.android.lockpattern.collect;

import java.util.ArrayList;

public class Lists {

	private Lists() {
	}

	/** A new, empty, modifiable list. */
	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}
}
