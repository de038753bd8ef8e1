/*
 * Drives ShoppingListMidlet in a headless MicroEmulator device the way a user would, checking its
 * screens, list rows, icons and stored items after each command. Each test gets a fresh MIDlet
 * over emptied in-memory record stores, and stop() waits for its event thread to end. Commands are
 * queued on the MIDlet's event thread through run(), which re-shows the screen, invokes
 * commandAction and then waits in current() until that work and whatever it queued has run.
 * Assertions then read the MIDlet's displayables and its store directly.
 */
package net.calridex.shoppinglist;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

import unnamed.Item2;
import unnamed.ShoppingList;

public class ShoppingListMidletTest
{
    /**
     * Created once for the whole class, so every test's MIDlet runs on the same device and record
     * store manager.
     */
    private static Common emulator;
    private ShoppingListMidlet midlet;
    /**
     * The MIDlet's event thread, recorded in start(); stop() and exitSavesAndNextStartRestores
     * join it.
     */
    private Thread eventThread;

    @BeforeClass
    public static void setUpDevice() throws Exception
    {
        // Reads the declared field "emulator" of a new Headless through reflection; setAccessible
        // lets it be read whatever its access modifier.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        emulator = (Common) field.get(new Headless());
        // The "--rms memory" argument selects an in-memory record store manager, which the cast in
        // startWithEmptyStore depends on.
        emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory" })),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    @Before
    public void startWithEmptyStore()
    {
        ((MemoryRecordStoreManager) emulator.getRecordStoreManager()).deleteStores();
        // The stores are cleared before the MIDlet starts, so it finds nothing saved and opens on
        // its default list.
        start();
    }

    private void start()
    {
        // Order matters: the context is set, then the MIDlet is built, registered as current and
        // started, as the emulator would. exitSavesAndNextStartRestores calls this again without
        // clearing the stores.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        midlet = new ShoppingListMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        // The lambda runs on the event thread, so it captures that thread for the later joins.
        Display.getDisplay(midlet).callSerially(() -> eventThread = Thread.currentThread());
    }

    // end the MIDlet as the emulator does, and wait for its event thread to stop: the event threads
    // of all MIDlets paint the one device screen, and must not run at once
    @After
    public void stop() throws Exception
    {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        eventThread.join(5000);
        // join returns after five seconds even if the thread lives on, so this assertion is what
        // fails the test in that case.
        assertFalse(eventThread.isAlive());
    }

    // Display.setCurrent(Displayable) is carried out on the event thread: wait for it, as a user sees
    // the screen before acting on it; twice, behind what a command still running there queues
    private Displayable current()
    {
        CountDownLatch shown = new CountDownLatch(1);
        Display display = Display.getDisplay(midlet);
        // The outer callback runs after everything queued so far; the inner one is queued only
        // then, behind anything those earlier callbacks queued.
        display.callSerially(() -> display.callSerially(shown::countDown));
        try
        {
            // await returns false on timeout, failing the test instead of hanging.
            assertTrue(shown.await(5, TimeUnit.SECONDS));
        }
        catch (InterruptedException e)
        {
            // Turns interruption into a test failure so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
        return display.getCurrent();
    }

    /**
     * Joins the rows with commas, no comma before the first; ["bread","milk"] gives "bread,milk",
     * and an empty list gives "".
     */
    private static String rows(List list)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            text.append(i == 0 ? "" : ",").append(list.getString(i));
        }
        return text.toString();
    }

    // as MicroEmulator's command menu does on its event thread: show the screen again, then run its command
    private void run(Command command, Displayable screen)
    {
        Display display = Display.getDisplay(midlet);
        display.callSerially(() -> {
            display.setCurrent(screen);
            midlet.commandAction(command, screen);
        });
        // Waits until the command and anything it queued have run before the caller asserts.
        current();
    }

    /**
     * Indexes the store's current list, not the displayed rows. In
     * itemDoneRemovesOneTimeItemsAndChecksOthersBehindCheckedOnes the store holds apple,bread,milk
     * while itemsList shows bread,milk, so milk is item(2) there but row 1.
     */
    private Item2 item(int index)
    {
        return (Item2) midlet.store.currentList.items.elementAt(index);
    }

    private void addItem(String name, boolean oneTime)
    {
        run(midlet.addItemCommand, midlet.manageList);
        midlet.itemDescriptionField.setString(name);
        // Choice index 0 is the one-time option; the tests read it back as the item's flagged
        // field.
        midlet.oneTimeChoice.setSelectedIndex(0, oneTime);
        run(midlet.saveCommand, midlet.editItemForm);
    }

    private void addList(String name)
    {
        run(midlet.addListCommand, midlet.listsList);
        midlet.listNameBox.setString(name);
        run(midlet.saveNameCommand, midlet.listNameBox);
    }

    private void runOn(List list, int index, Command command)
    {
        // The selection must be set first, since the commands act on the selected row.
        list.setSelectedIndex(index, true);
        run(command, list);
    }

    @Test
    public void startShowsMainList()
    {
        assertSame(midlet.itemsList, current());
        assertEquals("List 'Main'", midlet.itemsList.getTitle());
        assertEquals(0, midlet.itemsList.size());
    }

    @Test
    public void manageListShowsEveryItemWithItsIcon()
    {
        // milk is added before bread, yet the assertions expect bread at index 0, so toggleItem(0,
        // false) checks bread and row 0 shows the checked image.
        midlet.store.addItem("milk", false);
        midlet.store.addItem("bread", false);
        midlet.store.toggleItem(0, false);
        run(midlet.manageListCommand, midlet.itemsList);
        assertSame(midlet.manageList, current());
        assertEquals("Manage 'Main'", midlet.manageList.getTitle());
        assertEquals("bread,milk", rows(midlet.manageList));
        assertNotNull(midlet.checkedImage);
        assertNotNull(midlet.uncheckedImage);
        assertSame(midlet.checkedImage, midlet.manageList.getImage(0));
        assertSame(midlet.uncheckedImage, midlet.manageList.getImage(1));
    }

    @Test
    public void addItemKeepsAlphabeticalOrderAndCancelAddsNothing()
    {
        run(midlet.manageListCommand, midlet.itemsList);
        addItem("tea", false);
        addItem("apple", false);
        addItem("milk", true);
        assertEquals("apple,milk,tea", rows(midlet.manageList));
        // item(1) is milk, the only one added as one-time.
        assertTrue(item(1).flagged);
        assertFalse(item(2).flagged);
        assertSame(midlet.manageList, current());

        run(midlet.addItemCommand, midlet.manageList);
        // Reopening the form after saves shows an empty field, so earlier text does not carry
        // over.
        assertEquals("", midlet.itemDescriptionField.getString());
        midlet.itemDescriptionField.setString("bread");
        run(midlet.cancelCommand, midlet.editItemForm);
        assertEquals("apple,milk,tea", rows(midlet.manageList));
        assertSame(midlet.manageList, current());
    }

    @Test
    public void editItemFillsFormAndSavesInOrder()
    {
        run(midlet.manageListCommand, midlet.itemsList);
        addItem("apple", true);
        addItem("milk", false);
        runOn(midlet.manageList, 0, midlet.editItemCommand);
        assertEquals("apple", midlet.itemDescriptionField.getString());
        assertTrue(midlet.oneTimeChoice.isSelected(0));
        midlet.itemDescriptionField.setString("tea");
        midlet.oneTimeChoice.setSelectedIndex(0, false);
        run(midlet.saveCommand, midlet.editItemForm);
        // Renaming apple to tea moves it after milk, so tea becomes item(1) with its flag cleared.
        assertEquals("milk,tea", rows(midlet.manageList));
        assertFalse(item(1).flagged);
    }

    @Test
    public void toggleItemFlipsStateAndIcon()
    {
        run(midlet.manageListCommand, midlet.itemsList);
        addItem("bread", false);
        addItem("milk", false);
        runOn(midlet.manageList, 1, midlet.toggleItemCommand);
        assertTrue(item(1).checked);
        assertSame(midlet.checkedImage, midlet.manageList.getImage(1));
        // The second toggle on the same row restores the unchecked state and image; row 0 is never
        // touched.
        runOn(midlet.manageList, 1, midlet.toggleItemCommand);
        assertFalse(item(1).checked);
        assertSame(midlet.uncheckedImage, midlet.manageList.getImage(1));
        assertFalse(item(0).checked);
    }

    @Test
    public void deleteItemAsksAndDeletesOnlyOnConfirm()
    {
        run(midlet.manageListCommand, midlet.itemsList);
        addItem("bread", false);
        addItem("milk", false);
        runOn(midlet.manageList, 1, midlet.deleteItemCommand);
        assertSame(midlet.deleteItemAlert, current());
        assertEquals("Please confirm deletion of Item 'milk'!", midlet.deleteItemAlert.getString());
        run(midlet.alertCancelCommand, midlet.deleteItemAlert);
        assertEquals("bread,milk", rows(midlet.manageList));
        runOn(midlet.manageList, 1, midlet.deleteItemCommand);
        run(midlet.deleteCommand, midlet.deleteItemAlert);
        assertEquals("bread", rows(midlet.manageList));
        assertSame(midlet.manageList, current());
    }

    @Test
    public void itemDoneRemovesOneTimeItemsAndChecksOthersBehindCheckedOnes()
    {
        run(midlet.manageListCommand, midlet.itemsList);
        addItem("apple", false);
        addItem("bread", true);
        addItem("milk", false);
        runOn(midlet.manageList, 0, midlet.toggleItemCommand);
        // Back shows itemsList without checked apple: only bread and milk.
        run(midlet.backCommand, midlet.manageList);
        assertSame(midlet.itemsList, current());
        assertEquals("bread,milk", rows(midlet.itemsList));

        // milk is not one-time, so Done checks it and drops it from the view; the store keeps
        // apple,bread,milk.
        runOn(midlet.itemsList, 1, midlet.itemDoneCommand);
        assertEquals("bread", rows(midlet.itemsList));
        assertTrue(item(2).checked);
        assertFalse(item(1).checked);

        // bread is one-time, so Done removes it from the store as well; Manage then shows
        // apple,milk.
        runOn(midlet.itemsList, 0, midlet.itemDoneCommand);
        assertEquals("", rows(midlet.itemsList));
        run(midlet.manageListCommand, midlet.itemsList);
        assertEquals("apple,milk", rows(midlet.manageList));
    }

    @Test
    public void itemCommandsDoNothingOnAnEmptyList()
    {
        // Runs every item command with no rows; none may change the screen or add, remove or fail
        // on items.
        run(midlet.itemDoneCommand, midlet.itemsList);
        assertSame(midlet.itemsList, current());
        run(midlet.manageListCommand, midlet.itemsList);
        run(midlet.editItemCommand, midlet.manageList);
        run(midlet.deleteItemCommand, midlet.manageList);
        run(midlet.toggleItemCommand, midlet.manageList);
        assertSame(midlet.manageList, current());
        assertEquals(0, midlet.store.currentList.items.size());
    }

    @Test
    public void selectListReturnsToTheViewItCameFrom()
    {
        run(midlet.chooseListCommand, midlet.itemsList);
        addList("Wine");
        // Rows are Main,Wine, so row 1 selects Wine and returns to itemsList, where the list was
        // chosen from.
        runOn(midlet.listsList, 1, midlet.selectCommand);
        assertSame(midlet.itemsList, current());
        assertEquals("List 'Wine'", midlet.itemsList.getTitle());

        run(midlet.manageListCommand, midlet.itemsList);
        run(midlet.switchListCommand, midlet.manageList);
        // Back ignores the selected row: Manage returns still on Wine; Select on row 0 then
        // switches to Main.
        runOn(midlet.listsList, 0, midlet.backToListsCommand);
        assertSame(midlet.manageList, current());
        assertEquals("Manage 'Wine'", midlet.manageList.getTitle());
        run(midlet.switchListCommand, midlet.manageList);
        runOn(midlet.listsList, 0, midlet.selectCommand);
        assertSame(midlet.manageList, current());
        assertEquals("Manage 'Main'", midlet.manageList.getTitle());
    }

    @Test
    public void addListKeepsAlphabeticalOrder()
    {
        run(midlet.chooseListCommand, midlet.itemsList);
        addList("Zoo");
        addList("Beer");
        // Main, created at start, sorts between the two added lists.
        assertEquals("Beer,Main,Zoo", rows(midlet.listsList));
        assertSame(midlet.listsList, current());
    }

    @Test
    public void renameListFillsNameBoxAndKeepsOrder()
    {
        run(midlet.chooseListCommand, midlet.itemsList);
        addList("Beer");
        // Beer sorts first, so Main is row 1; renamed Apples it moves to row 0.
        runOn(midlet.listsList, 1, midlet.renameListCommand);
        assertEquals("Main", midlet.listNameBox.getString());
        midlet.listNameBox.setString("Apples");
        run(midlet.saveNameCommand, midlet.listNameBox);
        assertEquals("Apples,Beer", rows(midlet.listsList));
        // Main was current, so the items view shows it under its new name.
        run(midlet.backToListsCommand, midlet.listsList);
        assertEquals("List 'Apples'", midlet.itemsList.getTitle());
    }

    @Test
    public void deleteListAsksAndDeletesOnlyOnConfirm()
    {
        run(midlet.chooseListCommand, midlet.itemsList);
        addList("Wine");
        runOn(midlet.listsList, 1, midlet.deleteListCommand);
        assertSame(midlet.deleteListAlert, current());
        assertEquals("Please confirm deletion of List 'Wine' and all of its items!", midlet.deleteListAlert.getString());
        run(midlet.cancelListDeleteCommand, midlet.deleteListAlert);
        assertEquals("Main,Wine", rows(midlet.listsList));
        runOn(midlet.listsList, 1, midlet.deleteListCommand);
        run(midlet.confirmListDeleteCommand, midlet.deleteListAlert);
        assertEquals("Main", rows(midlet.listsList));
        assertSame(midlet.listsList, current());

        // the current list deleted: Back shows the list that is left
        addList("Wine");
        // Main, still the current list, is row 0 here.
        runOn(midlet.listsList, 0, midlet.deleteListCommand);
        run(midlet.confirmListDeleteCommand, midlet.deleteListAlert);
        run(midlet.backToListsCommand, midlet.listsList);
        assertEquals("List 'Wine'", midlet.itemsList.getTitle());
    }

    @Test
    public void aboutShowsTheCart()
    {
        run(midlet.aboutCommand, midlet.itemsList);
        assertSame(midlet.aboutAlert, current());
        assertNotNull(midlet.aboutAlert.getImage());
    }

    @Test
    public void exitSavesAndNextStartRestores() throws InterruptedException
    {
        run(midlet.manageListCommand, midlet.itemsList);
        addItem("bread", true);
        addItem("milk", false);
        runOn(midlet.manageList, 1, midlet.toggleItemCommand);
        run(midlet.switchListCommand, midlet.manageList);
        addList("Wine");
        // Waits for addList's commands before pauseApp is called directly from the test thread.
        current();
        midlet.pauseApp();  // paused, then closed: saved twice while "Main", not the last list, is current
        midlet.commandAction(midlet.exitCommand, midlet.itemsList);  // ends the event thread: run() would wait for it
        eventThread.join(5000);

        // A new MIDlet on the same, uncleared stores, so it sees only what the first one saved.
        start();
        assertSame(midlet.itemsList, current());
        assertEquals("List 'Main'", midlet.itemsList.getTitle());
        // milk was toggled checked, so only bread is listed; item(0) is bread, flagged as
        // one-time.
        assertEquals("bread", rows(midlet.itemsList));
        assertTrue(item(0).flagged);
        assertFalse(item(0).checked);
        assertTrue(item(1).checked);
        assertFalse(item(1).flagged);
        run(midlet.chooseListCommand, midlet.itemsList);
        assertEquals("Main,Wine", rows(midlet.listsList));
        // Wine was saved as a second list with no items.
        assertEquals(0, ((ShoppingList) midlet.store.lists.elementAt(1)).items.size());
    }
}
