/*
 * Holds the on-screen editing state for shopping lists: whether an item or list is being added or
 * edited, and at which index. It turns submit and remove requests into calls on the shared
 * ShoppingStore. It also keeps an int-to-int lookup table that initMap must create before
 * putMapping or getMapping is called.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ListController
{
	public boolean addingItem = false;  // adding an item
	public boolean addingList = false;  // adding a list
	public int itemIndex = 0; // item adding / editing
	public int listIndex = 0; // list adding / editing

	public int removeItemIndex = 0;  // remove list item
	public int removeListIndex = 0;  // remove shopping list
	public int listsOpenedFrom = 0;  // lists opened from: 1 items list, 2 manage list

	private ShoppingStore store = null;  // save progress to this

	private Hashtable map = null;


    public ListController(ShoppingStore store)
	{
		this.store = store;
	}


	public final void editItem(int index)
	{
		addingItem = false;
		itemIndex = index;
	}


	public final void editList(int index)
	{
		addingList = false;
		listIndex = index;
	}


	public final void startAddItem()
	{
		addingItem = true;
		itemIndex = 0;
	}


	public final void startAddList()
	{
		addingList = true;
		listIndex = 0;
	}


	/**
	 * Acts on whatever index the caller last stored in removeItemIndex, inside the store's current
	 * list.
	 */
	public final void removeSelectedItem()
	{
		store.removeItem(removeItemIndex);
	}


	public final void removeSelectedList()
	{
		store.removeList(removeListIndex);
	}


	/**
	 * newItem chooses between append and in-place update; both paths re-sort the current list, so
	 * the item's position may change afterwards.
	 */
	public final void submitItem(boolean newItem, int manageIndex, String name, boolean flagged)
	{
		if (newItem)
		{
			store.addItem(name, flagged);
		}
		else
		{
			store.updateItem(manageIndex, name, flagged);
		}
	}


	public final void submitList(boolean newList, int manageIndex, String name)
	{
		if (newList)
		{
			store.addList(new ShoppingList(name, new Vector()));
		}
		else
		{
			store.renameList(manageIndex, name);
		}
	}



    public final void initMap()
	{
		map = new Hashtable();
	}


	/**
	 * Both ints are boxed because Hashtable holds only objects; putting an existing key replaces
	 * its earlier value.
	 */
	public final void putMapping(int key, int value)
	{
		map.put(new Integer(key), new Integer(value));
	}


	public final int getMapping(int key)
	{
		Integer integerValue = null;

		// A key that was never put yields null here, so intValue throws NullPointerException; only
		// ask for mapped keys.
		integerValue = (Integer)map.get(new Integer(key));

		return integerValue.intValue();
	}

}
