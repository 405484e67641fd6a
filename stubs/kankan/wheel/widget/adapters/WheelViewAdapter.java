// Stand-in for the wheel-picker library's adapter type kankan.wheel.widget.adapters.WheelViewAdapter: the items a WheelView shows.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * @return the text of the item at index, shown by the wheel
	 */
	CharSequence getItemText(int index);
}
