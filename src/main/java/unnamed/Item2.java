package unnamed;

// an item on a shopping list
public final class Item2
{
	// Groceries, Meat, Bread
	public String name = null;
	public boolean checked = false;
	public boolean flagged = false;

    /**
     * Argument order is flagged then checked, unlike the field order above.
     */
    public Item2(String name, boolean flagged, boolean checked)
	{
		this.name = name;
		this.flagged = flagged;
		this.checked = checked;
	}

}
