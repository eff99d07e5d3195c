/*
 * Drives the applet's AWT form without a browser. Each test starts CatalogServer on a free
 * loopback port with a catalog file, builds a productCatalog whose stub and context are one
 * dynamic proxy, then calls init(). Widgets are read by reflection from the forms' private fields
 * through part, and events go straight to the registered listeners, so no event queue is involved.
 * Result windows are found among Frame.getFrames(), and every document the applet asks to show is
 * recorded in shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import mitavik.SearchResultWindow;
import mitavik.productCatalog;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Works the applet's form as its host joins it, against the stand-in of the Catalog servlet. */
public class CatalogAppletTest {

    /**
     * Gives each test its own directory for the catalog file that openBulk writes, and removes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the last server started by open(File); stop shuts it down after each test.
     */
    private HttpServer server;
    /**
     * Carries the port the server actually bound, because open(File) asks for port 0, which means
     * any free port.
     */
    private String servletUrl;
    /**
     * Holds one entry per showDocument call, as "url in target".
     */
    private final List<String> shown = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) server.stop(0);
        // Disposed frames stop being displayable, so results() in the next test does not see this
        // test's windows.
        for (Frame frame : Frame.getFrames()) frame.dispose();
    }

    @Test
    public void openLoadsTheManufacturers() throws Exception {
        productCatalog applet = open(new File("stubs/catalog.txt"));
        assertEquals(Arrays.asList("All manufacturers", "Acme", "Borealis", "Corvus"), items(part(applet, "manufacturer")));
        assertEquals(Arrays.asList("All sections"), items(part(applet, "section")));
        assertEquals("", this.<Label>part(applet, "status").getText());

        // Stopping the server while keeping its URL makes the applet's request fail. The test then
        // expects only the first fixed item and the communication error.
        server.stop(0);
        productCatalog unreachable = open(servletUrl);
        assertEquals(Arrays.asList("All manufacturers"), items(part(unreachable, "manufacturer")));
        assertEquals("Error in communication with server!", this.<Label>part(unreachable, "status").getText());
    }

    @Test
    public void pickingAManufacturerListsItsSections() throws Exception {
        productCatalog applet = open(new File("stubs/catalog.txt"));
        Choice manufacturer = part(applet, "manufacturer");
        choose(manufacturer, "Acme");
        assertEquals(Arrays.asList("All sections", "Hand tools", "Power tools"), items(part(applet, "section")));
        choose(manufacturer, "Borealis");
        assertEquals(Arrays.asList("All sections", "Lighting", "Cables"), items(part(applet, "section")));
        choose(manufacturer, "Corvus");
        // For Corvus the test expects the section list to hold only the no-products entry, with no
        // "All sections" item.
        assertEquals(Arrays.asList("No products available"), items(part(applet, "section")));
        choose(manufacturer, "All manufacturers");
        assertEquals(Arrays.asList("All sections"), items(part(applet, "section")));
    }

    @Test
    public void searchAnswersOrOpensTheResults() throws Exception {
        productCatalog applet = open(new File("stubs/catalog.txt"));
        TextField product = part(applet, "product");
        Label status = part(applet, "status");
        Button search = part(applet, "search");

        // " la  " has only two non-space characters, one short of the stated minimum.
        search(applet, " la  ");
        assertEquals("At least 3 non space characters requiered!", status.getText());

        choose(part(applet, "manufacturer"), "Corvus");
        search(applet, "lamp");
        assertEquals("No products from Corvus at the moment!", status.getText());

        choose(part(applet, "manufacturer"), "Borealis");
        choose(part(applet, "section"), "Lighting");
        search(applet, "hammer");
        assertEquals("No products meet search criteria!", status.getText());
        // A search that matches nothing is expected to open no result window.
        assertEquals(0, results().size());

        product.setText("Lamp");
        // Pressing Enter in the product field goes through the same action listeners as the search
        // button.
        act(product);
        assertEquals(1, results().size());
        Frame window = results().get(0);
        assertEquals("  Product: Lamp  Manufacturer: Borealis  Section: Lighting", window.getTitle());
        assertEquals(Arrays.asList(row("BO-0100", "Desk lamp", "Borealis", "24.00"), row("BO-0110", "Floor lamp", "Borealis", "59.00")),
                Arrays.asList(this.<java.awt.List>part(window, "result").getItems()));
        // The window is expected to be centred horizontally: a screen 1920 wide and a window 600
        // wide give x = (1920 - 600) / 2 = 660.
        assertEquals((Toolkit.getDefaultToolkit().getScreenSize().width - window.getWidth()) / 2, window.getX());
        assertTrue(search.isEnabled());
    }

    @Test
    public void resultsArePagedFiftyAPage() throws Exception {
        // The 120 Part rows at 50 a page split into 0-50, 50-100 and 100-120, so the last page
        // holds 20 rows.
        productCatalog applet = openBulk();
        search(applet, "part");
        Frame window = results().get(0);
        java.awt.List result = part(window, "result");
        Label status = part(window, "status");
        Button right = part(window, "right");
        assertEquals(50, result.getItemCount());
        assertEquals(row("P-000", "Part 000", "Bulk", "1.00"), result.getItem(0));
        assertEquals("Displaying 0-50 of 120 products.", status.getText().trim());
        Set<String> seen = new HashSet<>(Arrays.asList(result.getItems()));
        act(right);
        assertEquals("Displaying 50-100 of 120 products.", status.getText().trim());
        assertEquals(row("P-050", "Part 050", "Bulk", "1.00"), result.getItem(0));
        seen.addAll(Arrays.asList(result.getItems()));
        act(right);
        assertEquals("Displaying 100-120 of 120 products.", status.getText().trim());
        seen.addAll(Arrays.asList(result.getItems()));
        // Three pages adding up to 120 distinct rows show that no row is repeated or skipped
        // across pages.
        assertEquals(120, seen.size());
        // Paging right from the last page is expected to wrap to the first, and paging left from
        // the first wraps to the last.
        act(right);
        assertEquals("Displaying 0-50 of 120 products.", status.getText().trim());
        act(part(window, "left"));
        assertEquals("Displaying 100-120 of 120 products.", status.getText().trim());
        assertEquals(20, result.getItemCount());

        search(applet, "bolt");  // a multiple of 50: the last page is full
        Frame bolts = results().get(1);
        // Left from the first of two full pages lands on 50-100. Its index 49 is the 100th row,
        // B-099.
        act(part(bolts, "left"));
        assertEquals("Displaying 50-100 of 100 products.", this.<Label>part(bolts, "status").getText().trim());
        assertEquals(row("B-099", "Bolt 099", "Bulk", "0.50"), this.<java.awt.List>part(bolts, "result").getItem(49));
        act(part(window, "left"));  // the earlier window keeps its own results
        assertEquals("Displaying 50-100 of 120 products.", status.getText().trim());
        assertEquals(row("P-050", "Part 050", "Bulk", "1.00"), result.getItem(0));
    }

    @Test
    public void doubleClickShowsTheDocumentation() throws Exception {
        productCatalog applet = openBulk();
        search(applet, "part");
        Frame window = results().get(0);
        act(part(window, "right"));
        java.awt.List result = part(window, "result");
        // On the second page, index 3 is row 53. Its URL is "docs/P-53.html?" because openBulk
        // writes the number unpadded. The applet is expected to append cookie=, a possibly
        // negative integer, and the target "Catalog".
        doubleClick(result, 3);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).matches(Pattern.quote(servletUrl + "/docs/P-53.html?cookie=") + "-?\\d+ in Catalog"));
        // Index 10 on the second page is Part 060, whose documentation field is "#". The test
        // expects a status message and no new showDocument call.
        doubleClick(result, 10);
        assertEquals("No documentation available for this product!", this.<Label>part(applet, "status").getText());
        assertEquals(1, shown.size());
        // The second search opens another window, yet the first window's row 3 still leads to
        // P-53.
        search(applet, "bolt");  // the window still links its own products
        doubleClick(result, 3);
        assertTrue(shown.get(1), shown.get(1).contains("/docs/P-53.html?"));
    }

    @Test
    public void resultFormOnItsOwnClosesOnItsCloseBox() throws Exception {
        // main opens a result window on its own, with an empty list.
        SearchResultWindow.main(new String[0]);
        Frame window = results().get(0);
        assertTrue(window.isShowing());
        assertEquals(0, this.<java.awt.List>part(window, "result").getItemCount());
        // After WINDOW_CLOSING the window is expected to be disposed, so results() no longer
        // counts it.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        assertEquals(0, results().size());
    }

    /** The stand-in with 120 products named Part (Part 060 without documentation) and 100 named Bolt. */
    private productCatalog openBulk() throws Exception {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            // Each row follows the catalog format manufacturer|section|order|name|price|url. Only
            // i == 60 gets "#" instead of a documentation URL.
            lines.add(String.format("Bulk|Parts|P-%03d|Part %03d|1.00|%s", i, i, i == 60 ? "#" : "docs/P-" + i + ".html?"));
        }
        // Adds 100 Bolt rows, an exact multiple of the page size.
        for (int i = 0; i < 100; i++) lines.add(String.format("Bulk|Bolts|B-%03d|Bolt %03d|0.50|docs/B-%d.html?", i, i, i));
        File catalog = folder.newFile();
        Files.write(catalog.toPath(), lines);
        return open(catalog);
    }

    private productCatalog open(File catalog) throws Exception {
        // Port 0 lets the system pick any free port, so tests do not clash over a fixed one.
        server = CatalogServer.start(0, catalog);
        servletUrl = "http://localhost:" + server.getAddress().getPort();
        return open(servletUrl);
    }

    /** A new applet, given a host of the test's own (its stub and context), after init(). */
    private productCatalog open(String servletUrl) {
        productCatalog applet = new productCatalog();
        // One proxy implements both AppletStub and AppletContext, so getAppletContext can return
        // the proxy itself.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (host, method, args) -> {
                    switch (method.getName()) {
                        // servlet_url is the only parameter answered; any other name yields null.
                        case "getParameter": return "servlet_url".equals(args[0]) ? servletUrl : null;
                        case "getAppletContext": return host;
                        // A code base ending in "/" lets relative documentation URLs such as
                        // docs/P-53.html? resolve under the server root.
                        case "getCodeBase": return new URL(servletUrl + "/");
                        case "showDocument":
                            // Records the request instead of opening a browser, so tests can
                            // assert the exact URL and target.
                            shown.add(args[0] + " in " + args[1]);
                            return null;
                        case "isActive": return true;
                        default: return null;
                    }
                }));
        // Calls init() directly as a host would, without start(); the form is usable as soon as it
        // returns.
        applet.init();
        return applet;
    }

    private void search(productCatalog applet, String pattern) throws Exception {
        this.<TextField>part(applet, "product").setText(pattern);
        act(part(applet, "search"));
    }

    static String row(String order, String name, String manufacturer, String price) {
        // Builds the expected list row: a leading space, the order padded to 17 characters, the
        // name to 62, the manufacturer to 30, then the price.
        return String.format(" %-17s%-62s%-30s%s", order, name, manufacturer, price);
    }

    static List<Frame> results() {
        List<Frame> open = new ArrayList<>();
        for (Frame frame : Frame.getFrames()) {
            // Only the isDisplayable check excludes windows that were already disposed or closed.
            if (frame.isDisplayable() && frame instanceof SearchResultWindow) open.add(frame);
        }
        return open;
    }

    @SuppressWarnings("unchecked")
    <T> T part(Object form, String name) throws Exception {
        // getDeclaredField looks only at the form's own class, not its superclasses, so the name
        // must be declared in productCatalog or SearchResultWindow itself.
        Field field = form.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(form);
    }

    static List<String> items(Choice choice) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < choice.getItemCount(); i++) items.add(choice.getItem(i));
        return items;
    }

    static void choose(Choice choice, String item) {
        // select() does not fire item events, so each listener gets a SELECTED event by hand.
        choice.select(item);
        for (ItemListener listener : choice.getItemListeners()) {
            listener.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
        }
    }

    static void doubleClick(java.awt.List list, int row) {
        // The row is selected first so the listener finds it selected when it handles the double
        // click.
        list.select(row);
        for (MouseListener listener : list.getMouseListeners()) {
            // Click count 2 at (5, 5) is what marks this click as a double click.
            listener.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        }
    }

    static void act(Component component) {
        // getListeners(ActionListener.class) serves buttons and text fields alike, each getting an
        // event with an empty command.
        for (ActionListener listener : component.getListeners(ActionListener.class)) {
            listener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, ""));
        }
    }
}
