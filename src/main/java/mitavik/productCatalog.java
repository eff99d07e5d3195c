/*
 * Applet search form for a product catalog served by a servlet whose base URL comes from the
 * servlet_url parameter. init requests the manufacturer and section lists once (type=1) and keeps
 * them in responseInit, and choosing a manufacturer refills the section choice from that reply. A
 * search validates the form and sends a type=2 request. It stores the reply and a title string in
 * the static response and searchPattern before building a SearchResultWindow, which reads both
 * from those statics. Both replies are read through openReplyStream, which accepts only the
 * classes a ReplyMessage is made of.
 */
package mitavik;

import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class productCatalog extends Applet {
			
		/**
		 * Latest search reply; each new result window reads it in its field initializer.
		 */
		static ReplyMessage response;
		/**
		 * Reply from the initial request. Its manufacturerNames fill the manufacturer choice in
		 * order, and secPerMan and sectionNames drive the section choice.
		 */
		static ReplyMessage responseInit;
		static StringBuffer searchPattern;
		
		/**
		 * Package-visible alias of the private status label, so result windows can write messages
		 * to it.
		 */
		Label status1;
		
		static String servletUrl;
		
		/// COMPONENTS RELATED STUFF ///////////////////////////////////////////////

		public void init() {
		
				initComponents();
		
		  	status1 = status;  // for action that was not invoked by this applet (pop window)
		  	
    		// Index 0 of each choice is the 'All' entry, so manufacturer index k above 0 stands
    		// for responseInit entry k-1.
    		section.add("All sections");
    		manufacturer.add("All manufacturers");
    		
				// Declarations for connection with servlet
				ObjectInputStream in = null;
				URLConnection con = null;
				servletUrl = getParameter("servlet_url");
		
				// CONNECTION THAT RETRIEVES INITIAL INFORMATION 
				
				try {	
					con = new URL(servletUrl + "/Catalog?type=1").openConnection();
					in = openReplyStream(con.getInputStream());

  				// A failed request or read leaves the manufacturer choice with only its 'All'
  				// entry and reports the error in the status label.
  				responseInit = (ReplyMessage) in.readObject();
  				if (responseInit != null) {
  					for (int i = 0; i < responseInit.manufacturerNames.length; i++) {
  						manufacturer.add(responseInit.manufacturerNames[i]);
  					}
  				}
					
				} catch (Exception e) {
						status.setText("Error in communication with server!");
						e.printStackTrace();
				} finally {
						// The empty catch also covers in still being null when the connection
						// failed before the stream was opened.
						try { in.close(); } catch (Exception e1) { }
						con = null;				
				}

		}

    private void initComponents () {//GEN-BEGIN:initComponents
        panel1 = new java.awt.Panel ();
        product = new java.awt.TextField ();
        label1 = new java.awt.Label ();
        label11 = new java.awt.Label ();
        label12 = new java.awt.Label ();
        manufacturer = new java.awt.Choice ();
        section = new java.awt.Choice ();
        search = new java.awt.Button ();
        status = new java.awt.Label ();

        setLayout (new java.awt.BorderLayout ());

        setBackground (java.awt.Color.lightGray);
        // With a null layout, every component below is placed by its absolute setBounds
        // coordinates.
        panel1.setLayout (null);

        panel1.setBackground (new java.awt.Color (238, 236, 236));
        product.setName ("product");
        product.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                productActionPerformed (evt);
            }
        }
        );

        panel1.add (product);
        product.setBounds (140, 30, 210, 20);

        label1.setFont (new java.awt.Font ("Arial", 1, 12));
        label1.setForeground (new java.awt.Color (76, 105, 157));
        label1.setText ("Manufacturer");
        panel1.add (label1);
        label1.setBounds (30, 60, 80, 20);

        label11.setFont (new java.awt.Font ("Arial", 1, 12));
        label11.setForeground (new java.awt.Color (76, 105, 157));
        label11.setText ("Product");
        panel1.add (label11);
        label11.setBounds (30, 30, 70, 20);

        label12.setFont (new java.awt.Font ("Arial", 1, 12));
        label12.setForeground (new java.awt.Color (76, 105, 157));
        label12.setText ("Section");
        panel1.add (label12);
        label12.setBounds (30, 90, 70, 20);

        manufacturer.addItemListener (new java.awt.event.ItemListener () {
            public void itemStateChanged (java.awt.event.ItemEvent evt) {
                manufacturerItemStateChanged (evt);
            }
        }
        );

        panel1.add (manufacturer);
        manufacturer.setBounds (140, 60, 210, 21);

        panel1.add (section);
        section.setBounds (140, 90, 210, 21);

        search.setFont (new java.awt.Font ("Arial", 1, 12));
        search.setLabel ("Search");
        search.setForeground (new java.awt.Color (76, 105, 157));
        search.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                searchActionPerformed (evt);
            }
        }
        );

        panel1.add (search);
        search.setBounds (270, 120, 80, 24);

        status.setFont (new java.awt.Font ("Arial", 0, 12));
        status.setForeground (new java.awt.Color (153, 0, 51));
        status.setAlignment (1);
        panel1.add (status);
        status.setBounds (30, 160, 320, 20);

        add (panel1, "Center");

    }//GEN-END:initComponents

    private void productActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_productActionPerformed
			search();
    }//GEN-LAST:event_productActionPerformed

    private void manufacturerItemStateChanged (java.awt.event.ItemEvent evt) {//GEN-FIRST:event_manufacturerItemStateChanged
				// Sections are stored flat in sectionNames, grouped by manufacturer in the same
				// order as manufacturerNames, and secPerMan gives each group's size.
				int selInd = manufacturer.getSelectedIndex();
				section.removeAll();
    		section.add("All sections");
    		if (selInd > 0) {
    			int pos1 = 0, i;
    			// pos1 sums the group sizes of the manufacturers before the chosen one. Example:
    			// secPerMan {2,0,3} and selected index 3 give pos1 = 2 and pos2 = 5, so
    			// sectionNames 2 to 4 are listed.
    			for (i = 0; i < selInd - 1; i++) pos1 += responseInit.secPerMan[i];
    			int pos2 = pos1 + responseInit.secPerMan[i];
    			for (i = pos1; i < pos2; i++) {
    				section.add(responseInit.sectionNames[i]);
    			}
    			// An empty group (selected index 2 in that example) replaces the list with a
    			// sentinel entry that search() checks for.
    			if (pos1 == pos2) {
    				section.removeAll();
    				section.add("No products available");
    			}
    		}
    }//GEN-LAST:event_manufacturerItemStateChanged

    private void searchActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_searchActionPerformed
				search();				
    }//GEN-LAST:event_searchActionPerformed

		// reads only the classes that make up a ReplyMessage
		private static ObjectInputStream openReplyStream(InputStream is) throws IOException {
				// Anonymous subclass whose resolveClass rejects any class name other than
				// ReplyMessage, String arrays, int arrays and String. It throws
				// InvalidClassException, which reaches the caller's catch block as a failed read.
				return new ObjectInputStream(is) {
						protected Class resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
								String name = desc.getName();
								if (!name.equals(ReplyMessage.class.getName()) && !name.equals("[Ljava.lang.String;")
										&& !name.equals("[I") && !name.equals("java.lang.String")) {
										throw new InvalidClassException(name, "Unexpected class in server reply");
								}
								return super.resolveClass(desc);
						}
				};
		}

		//// REST OF THIS PROGRAM //////////////////////////////////

		private void search() {
				
				// disable search button while the request is running
				search.setEnabled(false);
				// Each early return below re-enables the button itself, since the finally block
				// only covers the request.
				status.setText("");
				
				String productName = product.getText().trim();
				String sectionName = section.getSelectedItem().trim();
				String manufacturerName = manufacturer.getSelectedItem().trim();
				
				// display message - no products from this manufacturer are currently available
				if (sectionName.equals("No products available")) {
      		// The sentinel from manufacturerItemStateChanged means the chosen manufacturer has no
      		// sections.
      		status.setText("No products from " + manufacturerName + " at the moment!");
      		search.setEnabled(true);
					return;
				}		
      
	  		// we force user to enter at least 3 non-space characters
	  		if (productName.length() < 3) {
      		status.setText("At least 3 non space characters requiered!");
      		search.setEnabled(true);
					return;
				}		
      		
      	// display hour glass
      	this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      	
      	// compose search criteria title
      	searchPattern = new StringBuffer("  Product: ");
      	// searchPattern must be set before the result window is built, since the window uses it as
      	// its title.
      	searchPattern.append(productName);
      	searchPattern.append("  Manufacturer: ");
      	searchPattern.append(manufacturerName);
      	searchPattern.append("  Section: ");
      	searchPattern.append(sectionName);
      		
				// A fresh empty reply replaces the previous one before the request; readObject
				// below overwrites it again, possibly with null.
				response = new ReplyMessage();
				URLConnection con = null;
				ObjectInputStream in = null;
				
				// Single-argument URLEncoder.encode uses the platform default charset.
				productName = URLEncoder.encode(productName);
				sectionName = URLEncoder.encode(sectionName);
				manufacturerName = URLEncoder.encode(manufacturerName);
		
				try {
	
					// setup connection with the server
					String req = "/Catalog?type=2&prodPat=" + productName + "&selName=" +
					sectionName + "&manName=" + manufacturerName;
					con = new URL(servletUrl + req).openConnection();
					in = openReplyStream(con.getInputStream());

  				response = (ReplyMessage) in.readObject(); 
  				
  				// A window opens only for a non-empty reply. Each search opens a new window, and
  				// earlier windows stay open with the reply they captured.
  				if (response != null && response.orders.length > 0) {

	  				SearchResultWindow resultWindow = new SearchResultWindow(this);
						resultWindow.show();
						// center window on screen
						Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
						Dimension frameSize = resultWindow.getSize();
						// Clamping the size keeps the computed position non-negative for a frame
						// larger than the screen.
						if (frameSize.height > screenSize.height) {
								frameSize.height = screenSize.height;
						}
						if (frameSize.width > screenSize.width) {
								frameSize.width = screenSize.width;
						}			
						resultWindow.setLocation((screenSize.width - frameSize.width) / 2, 
								(screenSize.height - frameSize.height) / 2);
									
					} else {
						status.setText("No products meet search criteria!");
					}

				} catch (Exception e) {
						// Request errors, including class rejections from openReplyStream, are
						// only printed; the status label is not changed here.
						e.printStackTrace();
				} finally {
						// activate search button
						search.setEnabled(true);
						// return mouse cursor to default shape
  					this.setCursor(Cursor.getDefaultCursor());
						try { in.close(); } catch (Exception e1) { }
						con = null;
				}
	
		}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private java.awt.Panel panel1;
    private java.awt.TextField product;
    private java.awt.Label label1;
    private java.awt.Label label11;
    private java.awt.Label label12;
    private java.awt.Choice manufacturer;
    private java.awt.Choice section;
    private java.awt.Button search;
    private java.awt.Label status;
    // End of variables declaration//GEN-END:variables
}
