/*
 * Runs a shopping-list application on a MIDP phone: a ShoppingStore holds the lists and the
 * current list, and a ListController holds the editing state that screens hand to each other. That
 * state includes the adding flags, the item and list indexes, the indexes marked for removal, the
 * screen the lists screen was opened from, and a map from visible rows to store positions. Every
 * screen, command, alert and icon is built once by its lazy getter and reported to the single
 * commandAction listener, which dispatches by reference comparison. startApp opens the list of
 * unchecked items, from which the user reaches the manage screen, the lists screen, the edit form,
 * the name box and the confirmation alerts. Data is saved whenever the application is paused or
 * destroyed.
 */
package net.calridex.shoppinglist;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Item2;
import unnamed.ListController;
import unnamed.ShoppingList;
import unnamed.ShoppingStore;

/**
 * Mobile main class: ShoppingList.
 * 
 * <p>Title: ShoppingListMidlet</p>
 * <p>Description: Mobile main class: ShoppingList</p>
 * 
 */
public class ShoppingListMidlet extends MIDlet implements CommandListener
{
    /**
     * Holds every shopping list and the current one; it is created in startApp, so nothing here
     * may touch it before then.
     */
    public ShoppingStore store = null;
    /**
     * Carries state between a command that starts an action and the command that finishes it, e.g.
     * editItem(index) sets itemIndex, which loadItemIntoForm and the later submitItem both read.
     */
    public ListController controller = null;

    /**
     * All UI fields below stay null until their getter first builds them; commandAction matches
     * screens and commands by identity against these fields, so each must come from its getter and
     * never be replaced.
     */
    public Form editItemForm;
    public TextField itemDescriptionField;
    public ChoiceGroup oneTimeChoice;
    public Image checkedImage;
    public Image uncheckedImage;
    public List manageList;
    public List itemsList;
    public Image bulletImage;
    public Command exitCommand;
    public Command manageListCommand;
    public Command backCommand;
    public Command editItemCommand;
    public Command toggleItemCommand;
    public Command addItemCommand;
    public Command cancelCommand;
    public Command saveCommand;
    public Command itemDoneCommand;
    public Command aboutCommand;
    public Command deleteItemCommand;
    public Alert deleteItemAlert;
    public Command deleteCommand;
    public Command alertCancelCommand;
    public Image shoppingCartImage;
    public Alert aboutAlert;
    public List listsList;
    public Image listImage;
    public Command switchListCommand;
    public Command backToListsCommand;
    public Command selectCommand;
    public Command addListCommand;
    public Command renameListCommand;
    public Command deleteListCommand;
    public TextBox listNameBox;
    public Command cancelNameCommand;
    public Command saveNameCommand;
    public Alert deleteListAlert;
    public Command confirmListDeleteCommand;
    public Command cancelListDeleteCommand;
    public Command chooseListCommand;
    
    /**
     * Rebuilds the rows from the store before showing them, so the screen and the controller's row
     * mapping reflect the current list.
     */
    private void showItems()
    {
        refreshItemsList();
        Display.getDisplay(this).setCurrent(getItemsList());
    }

    /**
     * Dispatches first on which screen raised the command, then on the command; every handled case
     * returns, and any unmatched pair falls through and does nothing.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        // The alert only ever gets here through the deleteItemCommand branch below, so
        // controller.removeItemIndex is already set when Delete is chosen.
        if ((displayable == deleteItemAlert)) {
            // delete item alert
            if (command == alertCancelCommand) {
                Display.getDisplay(this).setCurrent(getManageList());
                return;
            }
            if (command == deleteCommand) {
                // The manage screen is rebuilt after removal because every later row shifts up and
                // the old rows no longer match the store.
                controller.removeSelectedItem();
                refreshManageList();
                Display.getDisplay(this).setCurrent(getManageList());
                return;
            }
        }
        else if ((displayable == deleteListAlert)) {
            // delete list alert
            if (command == cancelListDeleteCommand) {
                Display.getDisplay(this).setCurrent(getListsList());
                return;
            }
            // removeSelectedList acts on the index stored in removeListIndex by the
            // deleteListCommand branch.
            if (command == confirmListDeleteCommand) {
                controller.removeSelectedList();
                refreshListsList();
                Display.getDisplay(this).setCurrent(getListsList());
                return;
            }
            
        }
        else if ((displayable == editItemForm)) {
            // edit item form
            if (command == cancelCommand) {
                Display.getDisplay(this).setCurrent(getManageList());
                return;
            }
            // Saving hands submitItem the mode and index set earlier by startAddItem or editItem,
            // together with the typed text and the state of the single one-time checkbox.
            if (command == saveCommand) {
                controller.submitItem(controller.addingItem, controller.itemIndex, getItemDescriptionField().getString(), getOneTimeChoice().isSelected(0));
                refreshManageList();
                Display.getDisplay(this).setCurrent(getManageList());
                return;
            }
            
        }
        else if ((displayable == listNameBox)) {
            // Edit ShoppingLists Name
            if (command == cancelNameCommand) {
                Display.getDisplay(this).setCurrent(getListsList());
                return;
            }
            // As with items, addingList and listIndex come from startAddList or editList, called
            // before the box was shown.
            if (command == saveNameCommand) {
                controller.submitList(controller.addingList, controller.listIndex, getListNameBox().getString());
                refreshListsList();
                Display.getDisplay(this).setCurrent(getListsList());
                return;
            }
            
        }
        else if ((displayable == itemsList)) {
            // items list
            if (command == aboutCommand) {
                // queued, so that the screen a menu command restores does not cover the alert
                Display.getDisplay(this).setCurrent(getAboutAlert());
                return;
            }
            // destroyApp(true) is called directly so the store is saved before notifyDestroyed
            // ends the MIDlet.
            if (command == exitCommand) {
                Display.getDisplay(this).setCurrent(null);
                destroyApp(true);
                notifyDestroyed();
                return;
            }
            if (command == itemDoneCommand) {
                int index;
                // getSelectedIndex is -1 on an empty list, in which case nothing changes;
                // otherwise the visible row is translated to a store position, e.g. with items [A
                // checked, B, C] row 1 shows C and maps to position 2.
                if ((index = getItemsList().getSelectedIndex()) > -1) {
                    // index relative to items list
                    store.toggleItem(controller.getMapping(index), true);
                    // Rebuilding drops the item just toggled from the visible rows, since only
                    // unchecked items are listed.
                    refreshItemsList();
                }
                return;
            }
            if (command == manageListCommand) {
                refreshManageList();
                Display.getDisplay(this).setCurrent(getManageList());
                return;
            }
            if (command == chooseListCommand) {
                // 1 marks the items screen as the origin, so Back and Select on the lists screen
                // return there; 2 marks the manage screen.
                controller.listsOpenedFrom = 1;
                refreshListsList();
                Display.getDisplay(this).setCurrent(getListsList());
                return;
            }
            
        }
        else if ((displayable == listsList)) {
            // shopping lists list
            if (command == addListCommand) {
                controller.startAddList();
                loadListIntoNameBox();
                Display.getDisplay(this).setCurrent(getListNameBox());
                return;
            }
            if (command == backToListsCommand) {
                // The manage screen is rebuilt on either path, because the current list may have
                // changed while the lists screen was open; showItems rebuilds the items screen
                // itself.
                refreshManageList();
                if (controller.listsOpenedFrom == 1) {
                    // go from list chooser back to items
                    showItems();
                } else {
                    // go from list manager back to manageList
                    Display.getDisplay(this).setCurrent(getManageList());
                }
                return;
            }
            if (command == deleteListCommand) {
                int index;
                if ((index = getListsList().getSelectedIndex()) > -1) {
                    // The index must be stored before showDeleteListConfirm runs, since that
                    // method reads it to put the list's name into the alert text.
                    controller.removeListIndex = index;
                    showDeleteListConfirm();
                    // queued, so that the screen a menu command restores does not cover the alert
                    Display.getDisplay(this).setCurrent(getDeleteListAlert());
                }
                
                return;
            }
            if (command == renameListCommand) {
                int index;
                if ((index = getListsList().getSelectedIndex()) > -1) {
                    // editList records the index and clears the adding mode, so
                    // loadListIntoNameBox fills the box with that list's current name.
                    controller.editList(index);
                    loadListIntoNameBox();
                    Display.getDisplay(this).setCurrent(getListNameBox());
                }
                
                return;
            }
            if (command == selectCommand) {
                int index;
                if ((index = getListsList().getSelectedIndex()) > -1) {
                    // Row positions equal store positions because refreshListsList inserts every
                    // list in store order, so the index passes straight to selectList.
                    store.selectList(index);
                    if (controller.listsOpenedFrom == 1) {
                        refreshItemsList();
                        Display.getDisplay(this).setCurrent(getItemsList());
                    } else {
                        refreshManageList();
                        Display.getDisplay(this).setCurrent(getManageList());
                    }
                    
                }
                
                return;
            }
            
        }
        else if ((displayable == manageList)) {
            // manage shopping list
            if (command == addItemCommand) {
                // startAddItem puts the controller in adding mode, so loadItemIntoForm leaves the
                // form blank instead of loading an item.
                controller.startAddItem();
                loadItemIntoForm();
                Display.getDisplay(this).setCurrent(getEditItemForm());
                return;
            }
            if (command == backCommand) {
                // The items screen is rebuilt on return because toggles, edits and deletions made
                // here change which rows are unchecked.
                refreshItemsList();
                Display.getDisplay(this).setCurrent(getItemsList());
                return;
            }
            if (command == deleteItemCommand) {
                int index;
                if ((index = getManageList().getSelectedIndex()) > -1) {
                    // As with lists, removeItemIndex is set first because showDeleteItemConfirm
                    // reads it to name the item in the alert.
                    controller.removeItemIndex = index;
                    showDeleteItemConfirm();
                    // queued, so that the screen a menu command restores does not cover the alert
                    Display.getDisplay(this).setCurrent(getDeleteItemAlert());
                }
                
                return;
            }
            if (command == editItemCommand) {
                int index;
                if ((index = getManageList().getSelectedIndex()) > -1) {
                    // The manage row index is passed as it stands to editItem; refreshManageList
                    // inserts rows in store order.
                    controller.editItem(index);
                    loadItemIntoForm();
                    Display.getDisplay(this).setCurrent(getEditItemForm());
                }
                
                return;
            }
            if (command == switchListCommand) {
                controller.listsOpenedFrom = 2;
                refreshListsList();
                Display.getDisplay(this).setCurrent(getListsList());
                return;
            }
            
            int index;
            // The selection is read only when the command matches, because && skips the assignment
            // otherwise.
            if ((command == toggleItemCommand) && (index = getManageList().getSelectedIndex()) > -1) {
                store.toggleItem(index, false);
                // Only the row's icon is swapped instead of rebuilding the list, keeping the
                // selection in place; the comparison is by reference against the cached checked
                // image, so it relies on getCheckedImage always returning the same instance.
                if (getManageList().getImage(index) == getCheckedImage()) {
                    getManageList().set(index, getManageList().getString(index), getUncheckedImage());
                }
                else {
                    getManageList().set(index, getManageList().getString(index), getCheckedImage());
                }
                return;
            }
            
        }
    }

    private Form getEditItemForm()
    {
        // loadItemIntoForm runs before the Form is built so the text field and checkbox it creates
        // are already filled when they are added as the form's items.
        if (editItemForm == null) {
            loadItemIntoForm();
            editItemForm = new Form("Edit Item", new Item[] { getItemDescriptionField(), getOneTimeChoice() });
            editItemForm.addCommand(getCancelCommand());
            editItemForm.addCommand(getSaveCommand());
            editItemForm.setCommandListener(this);
        }
        
        return editItemForm;
    }

    private TextField getItemDescriptionField()
    {
        if (itemDescriptionField == null)
        {
            // Starts empty and holds at most 120 characters of any kind.
            itemDescriptionField = new TextField("Item Description", null, 120, TextField.ANY);
        }
        
        return itemDescriptionField;
    }

    private ChoiceGroup getOneTimeChoice()
    {
        if (oneTimeChoice == null)
        {
            // A MULTIPLE group with a single entry acts as one checkbox, read with isSelected(0)
            // and written with setSelectedIndex(0, ...).
            oneTimeChoice = new ChoiceGroup("", Choice.MULTIPLE, new String[] { "one time item" }, new Image[] { null });
            oneTimeChoice.setSelectedFlags(new boolean[] { false });
        }
        
        return oneTimeChoice;
    }

    private Image getCheckedImage()
    {
        if (checkedImage == null)
        {
            try
            {
                // If loading throws, the field stays null and this getter returns null; the next
                // call tries to load the resource again.
                checkedImage = Image.createImage("/res/checked.png");
            }
            catch (IOException ioe)
            {
                // don't handle exception here
            }
        }
        
        return checkedImage;
    }

    private Image getUncheckedImage()
    {
        if (uncheckedImage == null)
        {
            try
            {
                uncheckedImage = Image.createImage("/res/unchecked.png");
            }
            catch (IOException ioe)
            {
                // don't handle exception here
            }
        }
        
        return uncheckedImage;
    }

    private List getManageList()
    {
        if (manageList == null)
            {
            // An IMPLICIT list created empty; refreshManageList fills it with one row per item.
            manageList = new List(null, List.IMPLICIT, new String[0], new Image[0]);
            manageList.addCommand(getBackCommand());
            manageList.addCommand(getEditItemCommand());
            manageList.addCommand(getToggleItemCommand());
            manageList.addCommand(getAddItemCommand());
            manageList.addCommand(getDeleteItemCommand());
            manageList.addCommand(getSwitchListCommand());
            manageList.setCommandListener(this);
            manageList.setSelectedFlags(new boolean[0]);
            // Making the toggle the select command means the phone's select key flips the
            // highlighted item directly.
            manageList.setSelectCommand(getToggleItemCommand());
            // Rows wrap so long item names stay fully readable on this screen.
            manageList.setFitPolicy(List.TEXT_WRAP_ON);
        }
        
        return manageList;
    }

    private List getItemsList()
    {
        if (itemsList == null)
        {
            // Starts empty; refreshItemsList sets the real title and rows before the screen is
            // first shown.
            itemsList = new List("null", List.IMPLICIT, new String[0], new Image[0]);
            itemsList.addCommand(getExitCommand());
            itemsList.addCommand(getManageListCommand());
            itemsList.addCommand(getItemDoneCommand());
            itemsList.addCommand(getAboutCommand());
            itemsList.addCommand(getChooseListCommand());
            itemsList.setCommandListener(this);
            itemsList.setSelectedFlags(new boolean[0]);
            // The select key marks the highlighted item done, the same as choosing Item Done from
            // the menu.
            itemsList.setSelectCommand(getItemDoneCommand());
            itemsList.setFitPolicy(List.TEXT_WRAP_DEFAULT);
        }
        
        return itemsList;
    }

    private Image getBulletImage()
    {
        if (bulletImage == null)
            {
            try
            {
                // Used as the icon for each row of the items screen; a failed load leaves it null
                // and the rows are inserted without one.
                bulletImage = Image.createImage("/res/bullet.png");
            }
            catch (IOException ioe)
            {
                // don't handle exception here
            }
        }
        
        return bulletImage;
    }

    private Command getExitCommand()
    {
        if (exitCommand == null)
        {
            // In MIDP a lower priority number marks a more important command, so the device places
            // priority 1 commands more prominently than, for example, About at 99.
            exitCommand = new Command("Exit", Command.EXIT, 1);
        }
        
        return exitCommand;
    }

    private Command getManageListCommand()
    {
        if (manageListCommand == null)
        {
            manageListCommand = new Command("Manage List", Command.ITEM, 2);
        }
        
        return manageListCommand;
    }

    private Command getBackCommand()
    {
        if (backCommand == null)
        {
            backCommand = new Command("Back", Command.BACK, 1);
        }
        
        return backCommand;
    }

    private Command getEditItemCommand()
    {
        if (editItemCommand == null)
        {
            editItemCommand = new Command("Edit Item", Command.ITEM, 3);
        }
        
        return editItemCommand;
    }

    private Command getToggleItemCommand()
    {
        if (toggleItemCommand == null)
        {
            toggleItemCommand = new Command("Toggle Item", Command.ITEM, 5);
        }
        
        return toggleItemCommand;
    }

    private Command getAddItemCommand()
    {
        if (addItemCommand == null)
        {
            addItemCommand = new Command("Add Item", Command.ITEM, 2);
        }
        
        return addItemCommand;
    }

    private Command getCancelCommand()
    {
        if (cancelCommand == null)
        {
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        }
        
        return cancelCommand;
    }

    private Command getSaveCommand()
    {
        if (saveCommand == null)
        {
            saveCommand = new Command("Save", Command.OK, 2);
        }
        
        return saveCommand;
    }

    private Command getItemDoneCommand()
    {
        if (itemDoneCommand == null)
            {
            itemDoneCommand = new Command("Item Done", Command.ITEM, 4);
        }
        
        return itemDoneCommand;
    }

    private Command getDeleteItemCommand()
    {
        if (deleteItemCommand == null)
            {
            deleteItemCommand = new Command("Delete Item", Command.ITEM, 4);
        }
        
        return deleteItemCommand;
    }

    private Alert getDeleteItemAlert()
    {
        if (deleteItemAlert == null)
        {
            // Created with an empty message; showDeleteItemConfirm writes the item-specific text
            // each time before the alert is shown.
            deleteItemAlert = new Alert("Delete Item?", "", null, AlertType.CONFIRMATION);
            // Adding these commands and a listener means the alert no longer closes by itself;
            // commandAction decides which screen comes next.
            deleteItemAlert.addCommand(getDeleteCommand());
            deleteItemAlert.addCommand(getAlertCancelCommand());
            deleteItemAlert.setCommandListener(this);
            // FOREVER keeps the alert up until the user picks one of its commands.
            deleteItemAlert.setTimeout(Alert.FOREVER);
        }
        
        return deleteItemAlert;
    }

    private Command getDeleteCommand()
    {
        if (deleteCommand == null)
        {
            deleteCommand = new Command("Delete", Command.OK, 2);
        }
        
        return deleteCommand;
    }

    private Command getAlertCancelCommand()
    {
        if (alertCancelCommand == null)
            {
            alertCancelCommand = new Command("Cancel", Command.CANCEL, 1);
        }
        
        return alertCancelCommand;
    }

    private Image getShoppingCartImage()
    {
        if (shoppingCartImage == null)
        {
            try
            {
                // Shown as the About alert's image; a failed load leaves the alert without one.
                shoppingCartImage = Image.createImage("/res/shoppingcart.png");
            }
            catch (IOException ioe)
            {
                // don't handle exception here
            }
        }
        
        return shoppingCartImage;
    }

    private Command getAboutCommand()
    {
        if (aboutCommand == null)
        {
            // Priority 99 keeps About below the other commands of the items screen.
            aboutCommand = new Command("About", Command.ITEM, 99);
        }
        
        return aboutCommand;
    }

    private Alert getAboutAlert()
    {
        if (aboutAlert == null)
        {
            // This alert has no commands or listener, so its default dismissal returns to the
            // screen that was current when it was shown.
            aboutAlert = new Alert("About Shopping List", "Shopping List 1.0.1\n(c) shoplist.example\n\nFebruary 2006\nAlex Sample, Switzerland", getShoppingCartImage(), AlertType.INFO);
            aboutAlert.setTimeout(Alert.FOREVER);
        }
        
        return aboutAlert;
    }

    private List getListsList()
    {
        if (listsList == null)
        {
            // One row per ShoppingList, in store order; refreshListsList fills it.
            listsList = new List(null, List.IMPLICIT, new String[0], new Image[0]);
            listsList.addCommand(getBackToListsCommand());
            listsList.addCommand(getSelectCommand());
            listsList.addCommand(getAddListCommand());
            listsList.addCommand(getRenameListCommand());
            listsList.addCommand(getDeleteListCommand());
            listsList.setCommandListener(this);
            listsList.setSelectedFlags(new boolean[0]);
            // The select key picks the highlighted list, the same as the Select command.
            listsList.setSelectCommand(getSelectCommand());
        }
        
        return listsList;
    }

    private Image getListImage()
    {
        if (listImage == null)
        {
            try
            {
                listImage = Image.createImage("/res/list.png");
            }
            catch (IOException ioe)
            {
                // don't handle exception here
            }
        }
        
        return listImage;
    }

    private Command getSwitchListCommand()
    {
        if (switchListCommand == null)
        {
            // Distinct from chooseListCommand despite the same label; this one sits on the manage
            // screen and sets the origin to 2.
            switchListCommand = new Command("Select List", Command.ITEM, 6);
        }
        
        return switchListCommand;
    }

    private Command getBackToListsCommand()
    {
        if (backToListsCommand == null)
            {
            // Returns either to the items screen or to the manage screen, depending on
            // controller.listsOpenedFrom.
            backToListsCommand = new Command("Back", Command.BACK, 1);
        }
        
        return backToListsCommand;
    }

    private Command getSelectCommand()
    {
        if (selectCommand == null)
            {
            selectCommand = new Command("Select", Command.OK, 2);
        }
        
        return selectCommand;
    }

    private Command getAddListCommand()
    {
        if (addListCommand == null)
        {
            addListCommand = new Command("Add List", Command.ITEM, 3);
        }
        
        return addListCommand;
    }

    private Command getRenameListCommand()
    {
        if (renameListCommand == null)
        {
            renameListCommand = new Command("Rename List", Command.ITEM, 4);
        }
        
        return renameListCommand;
    }

    private Command getDeleteListCommand()
    {
        if (deleteListCommand == null)
            {
            deleteListCommand = new Command("Delete List", Command.ITEM, 5);
        }
        
        return deleteListCommand;
    }

    private TextBox getListNameBox()
    {
        if (listNameBox == null)
        {
            // Holds a list name of at most 120 characters; loadListIntoNameBox sets its content
            // before every use.
            listNameBox = new TextBox("Edit List", "", 120, TextField.ANY);
            listNameBox.addCommand(getCancelNameCommand());
            listNameBox.addCommand(getSaveNameCommand());
            listNameBox.setCommandListener(this);
        }
        
        return listNameBox;
    }

    private Command getCancelNameCommand()
    {
        if (cancelNameCommand == null)
            {
            cancelNameCommand = new Command("Cancel", Command.CANCEL, 1);
        }
        
        return cancelNameCommand;
    }

    private Command getSaveNameCommand()
    {
        if (saveNameCommand == null)
            {
            saveNameCommand = new Command("Save", Command.OK, 2);
        }
        
        return saveNameCommand;
    }

    private Alert getDeleteListAlert()
    {
        if (deleteListAlert == null)
        {
            // Its initial text is always replaced by showDeleteListConfirm before the alert is
            // displayed.
            deleteListAlert = new Alert("Delete List?", "<Enter Text>", null, AlertType.INFO);
            deleteListAlert.addCommand(getConfirmListDeleteCommand());
            deleteListAlert.addCommand(getCancelListDeleteCommand());
            deleteListAlert.setCommandListener(this);
            deleteListAlert.setTimeout(Alert.FOREVER);
        }
        
        return deleteListAlert;
    }

    private Command getConfirmListDeleteCommand()
    {
        if (confirmListDeleteCommand == null)
            {
            confirmListDeleteCommand = new Command("Delete", Command.OK, 2);
        }
        
        return confirmListDeleteCommand;
    }

    private Command getCancelListDeleteCommand()
    {
        if (cancelListDeleteCommand == null)
            {
            cancelListDeleteCommand = new Command("Cancel", Command.CANCEL, 1);
        }
        
        return cancelListDeleteCommand;
    }

    private Command getChooseListCommand()
    {
        if (chooseListCommand == null)
        {
            // A separate object from switchListCommand so commandAction can tell the two origins
            // apart by identity.
            chooseListCommand = new Command("Select List", Command.ITEM, 5);
        }
        
        return chooseListCommand;
    }

    public void startApp()
    {
        // The store must exist before the controller, which is built over it; showItems then reads
        // store.currentList.
        store = new ShoppingStore();
        controller = new ListController(store);
        showItems();
    }

    public void pauseApp()
    {
        // Saves on pause so nothing is lost if the MIDlet is later stopped without destroyApp.
        store.save();
    }

    public void destroyApp(boolean unconditional)
    {
        store.save();
    }

    private void refreshItemsList()
    {
        // initMap clears the old row mapping before it is rebuilt; count advances for every
        // element, null included, so it is the store position, while items counts only the rows
        // shown.
        getItemsList().setTitle("List '" + store.currentList.name + "'");
        getItemsList().deleteAll();
        Enumeration enumeration = null;
        Item2 item = null;
        int items = 0;
        int count = 0;
        controller.initMap();
        
        enumeration = store.currentList.items.elements();
        while (enumeration.hasMoreElements())
        {
            if ((item = (Item2) enumeration.nextElement()) != null)
            {
                if (!item.checked)
                {
                    getItemsList().insert(items, item.name, getBulletImage());
                    // Records which store position backs each visible row, e.g. with [A, B
                    // checked, C] row 0 maps to 0 and row 1 maps to 2.
                    controller.putMapping(items, count);
                    items++;
                }
            }
            count++;
        }
        
    }

    private void refreshManageList()
    {
        // Unlike the items screen, every non-null item is listed, checked or not, with an icon
        // showing its state.
        getManageList().setTitle("Manage '" + store.currentList.name + "'");
        getManageList().deleteAll();
        Enumeration enumeration = null;
        Item2 item = null;
        int items = 0;
        
        enumeration = store.currentList.items.elements();
        while (enumeration.hasMoreElements())
        {
            if ((item = (Item2) enumeration.nextElement()) != null)
            {
                // The icon chosen here is what the toggle branch of commandAction compares against
                // to flip the row in place.
                if (item.checked)
                {
                    getManageList().insert(items, item.name, getCheckedImage());
                }
                else
                {
                    getManageList().insert(items, item.name, getUncheckedImage());
                }
                items++;
            }
        }
    }

    private void refreshListsList()
    {
        getListsList().setTitle("Edit Lists");
        getListsList().deleteAll();
        Enumeration enumeration = null;
        ShoppingList list = null;
        int items = 0;
        
        // Every list gets a row, so row i is always store.lists element i.
        enumeration = store.lists.elements();
        while (enumeration.hasMoreElements())
        {
            list = (ShoppingList) enumeration.nextElement();
            getListsList().insert(items, list.name, getListImage());
            items++;
        }
    }

    private void loadItemIntoForm()
    {
        // The form is cleared first so an add never shows text left over from an earlier edit.
        resetItemForm();
        if (!controller.addingItem)
        {
            // Reads the item at the index set by controller.editItem, so this path depends on
            // editItem having been called before.
            Item2 item = (Item2) store.currentList.items.elementAt(controller.itemIndex);
            getItemDescriptionField().setString(item.name);
            // The item's flagged value drives the one-time checkbox, which submitItem later reads
            // back.
            getOneTimeChoice().setSelectedIndex(0, item.flagged);
        }
    }

    private void loadListIntoNameBox()
    {
        resetNameBox();
        if (!controller.addingList)
        {
            ShoppingList list = (ShoppingList) store.lists.elementAt(controller.listIndex);
            getListNameBox().setString(list.name);
        }
    }

    private void showDeleteItemConfirm()
    {
        // Looks up the item at the index just stored by commandAction, so the alert names the
        // exact item that Delete would remove.
        Item2 item = (Item2) store.currentList.items.elementAt(controller.removeItemIndex);
        getDeleteItemAlert().setString("Please confirm deletion of Item '" + item.name + "'!");
    }

    private void showDeleteListConfirm()
    {
        // Looks up the list marked for removal so the alert can name it and warn that its items go
        // too.
        ShoppingList list = (ShoppingList) store.lists.elementAt(controller.removeListIndex);
        getDeleteListAlert().setString("Please confirm deletion of List '" + list.name + "' and all of its items!");
    }

    private void resetItemForm()
    {
        // Clears both form fields: the description goes empty and the one-time box unchecked.
        getItemDescriptionField().setString("");
        getOneTimeChoice().setSelectedIndex(0, false);
    }

    private void resetNameBox()
    {
        // Empties the name box so adding a list starts from a blank name.
        getListNameBox().setString("");
    }

}
