/*
 * Holds one named list whose items Vector contains Item2 objects, and can reorder those items by
 * name in place.
 */
package unnamed;

import java.util.Vector;

// one shopping list
public final class ShoppingList
{
	// Main, Beer, Wine
	public String name = null;

	// "Main" => Pork, Chicken
	public Vector items = null;

    public ShoppingList(String name, Vector items)
	{
		this.name = name;
		this.items = items;
	}


	// sort into alphabetical order
	public final void sortItems()
	{
		final int LENGTH = items.size();
		Item2[] array = new Item2[LENGTH];
		items.copyInto(array);

		// Any later item whose name sorts before slot i is swapped in, e.g. Pork, Chicken, Beef
		// becomes Beef, Chicken, Pork; compareTo is case-sensitive.
		for (int i = 0; i < (LENGTH - 1); i++)
		{
			int minKey = i;

			for (int j = (i + 1); j < LENGTH; j++)
			{
				if (array[j].name.compareTo(array[i].name) < 0)
				{
					minKey = j;

					if (j != i)
					{
						Item2 minValue = array[minKey];
						array[minKey] = array[i];
						array[i] = minValue;
					}
				}
			}
		}

		items.removeAllElements();
		for (int i = 0; i < array.length; i++)
		{
			items.addElement(array[i]);
		}
	}


}
