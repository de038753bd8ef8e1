/*
 * Keeps every shopping list in memory, tracks the selected one, and persists all of them to a
 * "shopping" record store. The constructor opens and loads the store, and adds a "Main" list if
 * nothing selected survives loading. Edits change the in-memory lists and keep them sorted, and
 * save() rewrites the whole store. Record 1 holds the selected list's name. Each later record
 * holds either one item with its list name, or an empty list marked as a placeholder.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class ShoppingStore
{
	private RecordStore recordStore = null;  // save progress to this
	                                         
	public Vector lists = null;  // ShoppingList[]
	public ShoppingList currentList = null;

    public ShoppingStore()
	{
		lists = new Vector();
		// openStore must run first, because loadStore reads from recordStore.
		openStore();
		loadStore();

		// if empty, create list
		if (currentList == null)
		{
			// Reached on a first run, when loading fails or finds no items, or when the saved
			// selection names no loaded list.
			currentList = new ShoppingList("Main", new Vector());
			lists.addElement(currentList);
		}
	}


    // EVENTS

	public final void save()
	{
		rewriteStore();
	}


	public final void selectList(int listIndex)
	{
		currentList = (ShoppingList)lists.elementAt(listIndex);
	}


	public final void toggleItem(int index, boolean isHardCheck)
	{
		Item2 item = (Item2)currentList.items.elementAt(index);
		// A hard check on a flagged item deletes it. Any other toggle only flips its checked
		// state.
		if (isHardCheck && item.flagged)
		{
			// remove flagged checked items
			currentList.items.removeElementAt(index);
		}
		else
		{
			if (item.checked)
			{
                item.checked = false;
			}
			else
			{
                item.checked = true;
			}
		}
	}


	// not found: return false
	// match/mismatch: return true
	//
	private boolean selectListByName(String name)
	{
		// When the name differs, currentList is cleared before the search, so a miss leaves it
		// null; loadStore relies on this to create the missing list.
		if ((currentList != null) && (name != null) && !name.equals(currentList.name))  // short-circuit evaluation required
		{
			currentList = null;

			Enumeration e = lists.elements();
			ShoppingList list = null;
			while (e.hasMoreElements())
			{
				list = (ShoppingList)e.nextElement();

				if (name.equals(list.name))
				{
                    currentList = list;
                    return true;  // success
				}
			}

			return false;  // fail
		}
		else if ((currentList != null) && (name != null) && (name.equals(currentList.name)))
		{
			return true;
		}

		return false;
	}


	public final void addItem(String name, boolean flagged)
	{
		currentList.items.addElement(new Item2(name, flagged, false));
		// Sorting can move the new item, so indexes held by callers may now point elsewhere.
		currentList.sortItems();
	}


	public final void updateItem(final int index, String name, boolean flagged)
	{
		Item2 item = (Item2)currentList.items.elementAt(index);
		item.name = name;
		item.flagged = flagged;
		currentList.sortItems();
	}


	public final void removeItem(int index)
	{
		currentList.items.removeElementAt(index);
	}


	public final void addList(ShoppingList list)
	{
		lists.addElement(list);
		// Sorting reorders lists, so indexes passed in earlier, such as a list index, may name a
		// different list afterwards.
		sortLists();
	}


	public final void renameList(final int index, String name)
	{
		ShoppingList list = (ShoppingList)lists.elementAt(index);
		list.name = name;
		sortLists();
	}


	public final void removeList(int index)
	{
		lists.removeElementAt(index);
		// If no lists remain, currentList keeps pointing at the removed list.
		if (!lists.contains(currentList) && !lists.isEmpty())
		{
			currentList = (ShoppingList)lists.elementAt(0);  // the current list was removed
		}
	}


	private void sortLists()
	{
		final int LENGTH = lists.size();
		ShoppingList[] array = new ShoppingList[LENGTH];
		lists.copyInto(array);

		// Same exchange sort as ShoppingList.sortItems, applied to list names.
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
						ShoppingList minValue = array[minKey];
						array[minKey] = array[i];
						array[i] = minValue;
					}
				}
			}
		}

		lists.removeAllElements();
		for (int i = 0; i < array.length; i++)
		{
			lists.addElement(array[i]);
		}
	}


	private void openStore()
	{
		try
		{
    		recordStore = RecordStore.openRecordStore("shopping", true);
    	}
    	catch (Exception e)
    	{
		}
	}


	private void rewriteStore()
	{
		try
		{
			// rewrite store
			try
			{
		    	recordStore.closeRecordStore();
			}
			catch (Exception e)
			{
			}
			// Deleting and reopening with create=true empties the store, so the first record added
			// gets ID 1, where loadStore expects the selection name.
			RecordStore.deleteRecordStore("shopping");
			openStore();  // then append records

			// write store
			recordStore.addRecord(currentList.name.getBytes(), 0, currentList.name.getBytes().length);


			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(output);

			// write store
			Enumeration listEnumeration = lists.elements();
			Vector items = null;
			Enumeration itemEnumeration = null;
			Item2 item = null;
			ShoppingList list = null;
			byte[] data = null;
			while (listEnumeration.hasMoreElements())
			{
				// "Main"  -->Groceries",  -->"Beer"
				list = (ShoppingList)listEnumeration.nextElement();

				// "Groceries", "Beer"
                items = list.items;
				itemEnumeration = items.elements();
				if (itemEnumeration.hasMoreElements())
				{
					while (itemEnumeration.hasMoreElements())
					{
						item = (Item2)itemEnumeration.nextElement();

						// "Groceries"
						//   "Bread": false, true
						dataOutput.writeBoolean(false);  // not a placeholder list
						dataOutput.writeUTF(list.name);
						dataOutput.writeUTF(item.name);
						dataOutput.writeBoolean(item.checked);
						dataOutput.writeBoolean(item.flagged);
						dataOutput.flush();
						data = output.toByteArray();
						recordStore.addRecord(data, 0, data.length);
						// Reset empties the buffer, so each record holds exactly one item.
						output.reset();
					}
				}
				else
				{
					// "Beer"
					dataOutput.writeBoolean(true);  // a placeholder list
					dataOutput.writeUTF(list.name);
					data = output.toByteArray();
					recordStore.addRecord(data, 0, data.length);
					output.reset();
				}
			}

			output.close();
			dataOutput.close();
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}


	private void loadStore()
	{
		try
		{
			// Each record is copied into this fixed buffer, and the data stream reads from it.
			byte[] itemBuffer = new byte[2048];

			// read records
			byte[] record = null;
			int recordId = -1;
			String listName = null;
			boolean isPlaceholderList = false;
			String itemName = null;
			boolean isItemChecked = false;
			boolean isItemFlagged = false;

			ByteArrayInputStream bis = new ByteArrayInputStream(itemBuffer);
			DataInputStream dis = new DataInputStream(bis);

			// Throws when the store is empty, and the catch then leaves lists empty, so the
			// constructor adds "Main".
			record = recordStore.getRecord(1);
			recordId = 2;

			while (recordId <= recordStore.getNumRecords())
			{
				recordStore.getRecord(recordId, itemBuffer, 0);

				//   "Bread": false, true
				isPlaceholderList = dis.readBoolean();
				listName = dis.readUTF();
				if (isPlaceholderList == false)
				{
                	itemName = dis.readUTF();
					isItemChecked = dis.readBoolean();
					isItemFlagged = dis.readBoolean();
				}
				// Rewinds the stream to the buffer start so the next record is read from byte 0.
				bis.reset();

				// Consecutive records of the same list hit the equal-name path and keep
				// currentList. A new name triggers a search. If no list has that name, currentList
				// is null, and a new list is created.
				selectListByName(listName);
				if (currentList == null)
				{
					currentList = new ShoppingList(listName, new Vector());
					lists.addElement(currentList);
				}

				if (isPlaceholderList == false)
				{
					currentList.items.addElement(new Item2(itemName, isItemFlagged, isItemChecked));
				}

				recordId++;
			}

			bis.close();
			dis.close();

			// If the saved name matches no loaded list, currentList becomes null, and the
			// constructor adds a fresh "Main" list.
			selectListByName(new String(record));  // restore list selection
		}
		catch (Exception e)
		{
		}
	}

}
