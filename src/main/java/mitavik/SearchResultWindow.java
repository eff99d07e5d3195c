/*
 * Shows one search reply from the applet as a paged, fixed-width text table and opens a product's
 * documentation page on a double-click. The constructor takes the reply from the applet's static
 * response field and its title from the static searchPattern, so both must be set before the
 * window is built. Rows are split into pages of 50. ordGroup tracks the page on screen, the arrow
 * buttons move it with wrap-around, and printGroup redraws the list. The click handler uses the
 * same page offset to map a list row back to its index in the reply arrays.
 */
package mitavik;

import java.awt.Cursor;
import java.awt.Frame;
import java.net.URL;

public final class SearchResultWindow extends Frame {

			/**
			 * Owning applet, used for its status label, code base and applet context when opening
			 * documentation; cleared when the window closes.
			 */
			private productCatalog myApp;
			/**
			 * Read once when the object is built, so a later search that replaces the static reply
			 * does not change what an open window shows.
			 */
			private ReplyMessage response = productCatalog.response;  // the reply this window shows
			/**
			 * numGroup is the page count, modGroup the size of a short last page (0 when the count
			 * divides by 50), and ordGroup the index of the page on screen.
			 */
			private int numGroup, modGroup, ordGroup = 0;
			private StringBuffer item;
			private String temp;
	
    public SearchResultWindow(productCatalog myApplet) {
			
			myApp = myApplet;
			
			initComponents();
			
			this.setTitle(productCatalog.searchPattern.toString());
			
			// create string that displays title
			item = new StringBuffer("   ");
			// Header headings are separated by fixed runs of spaces: 20 after the order heading,
			// 117 after the product heading and 45 after the manufacturer heading.
			item.append("Order num");
			for (int j = 0; j < 20; j++) item.append(" ");
			item.append("Product name");
			for (int j = 0; j < 117; j++) item.append(" ");
			item.append("Manufacturer");
			for (int j = 0; j < 45; j++) item.append(" ");
			item.append("Price");
			label1.setText(item.toString());
			
			// calculate total number of product groups (each with no more than 50 products)
			numGroup = response.orders.length / 50;
			// Example: 120 orders give 2 full pages and modGroup 20, so numGroup becomes 3; 100
			// orders give modGroup 0, and numGroup stays 2.
			modGroup = response.orders.length % 50;
			if (modGroup > 0) numGroup++;
			
			printGroup(0);	
    }
	
		
		/**
		 * Replaces the list content with one page, covering reply indices from group*50 up to but
		 * not including limit.
		 */
		private void printGroup(int group) {
		
		// list all the results:
		
		result.removeAll();

		int l = group * 50;
		int limit = l;
		
		// Only a short last page ends early. Example: with 120 orders, group 2 starts at 100 and
		// limit is 120, so the status reads 100-120 of 120.
		if (group == (numGroup - 1) && modGroup > 0) 
				limit += modGroup;
		else limit += 50;
		
		status.setText("        Displaying " + l + "-" + limit + " of " +
				response.orders.length + " products.       ");

		

  	  // set text and print it at screen; each item is in form:
    	// 1 space + order number + M spaces + product name + N spaces + manufacturer + P spaces + price
    	for (int i = l; i < limit; i++) {
    		
     		item = new StringBuffer(" ");
    		
      	temp = response.orders[i];
      	item.append(temp);
     		// Pads each field to its column width. A value as long as the width or longer gets no
     		// padding, so the following columns shift right.
     		for (int j = 0; j < 17 - temp.length(); j++) item.append(" ");  // total = 17
     		temp = response.prodNames[i];
     		item.append(temp);
     		for (int j = 0; j < 62 - temp.length(); j++) item.append(" ");  // total = 62
     		temp = response.manufacturerNames[i];
     		item.append(temp);
     		for (int j = 0; j < 30 - temp.length(); j++) item.append(" ");  // total = 30
      	item.append(response.prices[i]);
    		
    		result.add(item.toString());
  	  	
    	}
    	
    }
	
    /** Creates new form SearchResultWindow */
    public SearchResultWindow() {
        initComponents ();
    }

    /**
    * @param args the command line arguments
     */
    public static void main (String args[]) {
        new SearchResultWindow ().show ();
    }

    /** This method is called from within the constructor to
    * initialize the form.
     */
    private void initComponents () {//GEN-BEGIN:initComponents
        label1 = new java.awt.Label ();
        result = new java.awt.List ();
        panel1 = new java.awt.Panel ();
        left = new java.awt.Button ();
        status = new java.awt.Label ();
        right = new java.awt.Button ();

        setBackground (new java.awt.Color (247, 244, 235));
        addWindowListener (new java.awt.event.WindowAdapter () {
            public void windowClosing (java.awt.event.WindowEvent evt) {
                exitForm (evt);
            }
        }
        );

        label1.setFont (new java.awt.Font ("Arial", 1, 12));
        label1.setBackground (java.awt.Color.lightGray);
        label1.setForeground (new java.awt.Color (76, 105, 157));
        add (label1, "North");

        // A monospaced font keeps the space-padded columns aligned.
        result.setFont (new java.awt.Font ("Monospaced", 0, 12));
        result.setBackground (new java.awt.Color (247, 244, 235));
        result.addMouseListener (new java.awt.event.MouseAdapter () {
            public void mouseClicked (java.awt.event.MouseEvent evt) {
                resultMouseClicked (evt);
            }
            public void mouseExited (java.awt.event.MouseEvent evt) {
                resultMouseExited (evt);
            }
            public void mouseEntered (java.awt.event.MouseEvent evt) {
                resultMouseEntered (evt);
            }
        }
        );

        add (result, "Center");

        panel1.setBackground (java.awt.Color.lightGray);
        left.setFont (new java.awt.Font ("Dialog", 1, 12));
        left.setLabel ("   <<   ");
        left.setForeground (new java.awt.Color (76, 105, 157));
        left.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                leftActionPerformed (evt);
            }
        }
        );

        panel1.add (left);

        status.setFont (new java.awt.Font ("Arial", 1, 12));
        status.setForeground (new java.awt.Color (76, 105, 157));
        status.setText ("                                                                                            ");
        status.setAlignment (1);
        panel1.add (status);

        right.setFont (new java.awt.Font ("Dialog", 1, 12));
        right.setLabel ("   >>   ");
        right.setForeground (new java.awt.Color (76, 105, 157));
        right.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                rightActionPerformed (evt);
            }
        }
        );

        panel1.add (right);

        add (panel1, "South");

        // The size set after pack overrides the packed size, and the window is centered using that
        // fixed 850 by 400 size.
        pack ();
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit ().getScreenSize ();
        setSize (new java.awt.Dimension(850, 400));
        setLocation ((screenSize.width-850)/2,(screenSize.height-400)/2);
    }//GEN-END:initComponents

    final void resultMouseExited (java.awt.event.MouseEvent evt) {//GEN-FIRST:event_resultMouseExited
				setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_resultMouseExited

    final void resultMouseEntered (java.awt.event.MouseEvent evt) {//GEN-FIRST:event_resultMouseEntered
				setCursor(Cursor.HAND_CURSOR);
    }//GEN-LAST:event_resultMouseEntered

    private void rightActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rightActionPerformed
				// Wraps from the last page to the first. Example with 3 pages: page 2 goes to page
				// 0, and the left arrow does the reverse from page 0.
				if (ordGroup == numGroup - 1) ordGroup = 0; else ordGroup++;
				printGroup(ordGroup);
    }//GEN-LAST:event_rightActionPerformed

    private void leftActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_leftActionPerformed
				if (ordGroup == 0) ordGroup = numGroup - 1; else ordGroup--;
				printGroup(ordGroup);
    }//GEN-LAST:event_leftActionPerformed

    final void resultMouseClicked (java.awt.event.MouseEvent evt) {//GEN-FIRST:event_resultMouseClicked
				if (evt.getClickCount() > 1) {
  					      			
      			String urlTemp;
      			// Current time cast to int, appended as the cookie value so each request URL
      			// differs.
      			String rand = Integer.toString((int) System.currentTimeMillis());
      			
      			try {	
      					int selected = result.getSelectedIndex();
      					// A double-click with no row selected does nothing.
      					if (selected < 0) return;
      					// list shows only the current group, so offset the index by the group start
    		  		if ((urlTemp = response.urls[ordGroup * 50 + selected]).startsWith("#")) {
    		  			// A url starting with '#' marks a product without documentation, and the
    		  			// message goes to the applet's status label.
    		  			myApp.status1.setText("No documentation available for this product!");
    		  			return;
    		  		}	
      						
	  					// The reply url is appended to the applet's code base and followed
	  					// directly by cookie=, so it has to end where a query parameter can begin.
	  					// The page opens in the browser frame named Catalog.
	  					URL url = new URL(myApp.getCodeBase() + urlTemp + "cookie=" + rand);
							myApp.getAppletContext().showDocument(url, "Catalog");

						} catch (Exception e) {
								// Malformed URLs and other failures are only printed, and the
								// window stays open.
								e.printStackTrace();
						}
					}
    }//GEN-LAST:event_resultMouseClicked

    /** Close the window */
    final void exitForm (java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        // Drops the applet reference before releasing the window's resources.
        myApp = null;
			  dispose();
    }//GEN-LAST:event_exitForm


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private java.awt.Button right;
    private java.awt.Panel panel1;
    private java.awt.Label status;
    private java.awt.Button left;
    private java.awt.List result;
    private java.awt.Label label1;
    // End of variables declaration//GEN-END:variables
}
