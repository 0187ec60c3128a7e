/*
 * Shows one SimpleTile with a raised bevel border filling an undecorated window, and passes
 * message, description and icon through to it. Each setter reads the old value from the tile,
 * updates the tile, then fires a change on the window under its own property name.
 */
package com.pelraren.perkup.swing;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JWindow;

public class PopupWindow extends JWindow {

   public static final String MESSAGE_PROPERTY = "message";
   public static final String DESCRIPTION_PROPERTY = "description";
   public static final String ICON_PROPERTY = "icon";

   private SimpleTile message;

   public PopupWindow() {
      message = new SimpleTile();
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(message, BorderLayout.CENTER);
      message.setBorder(BorderFactory.createRaisedBevelBorder());
   }

   public void setMessage(String text) {
      // Read before the tile changes, since getMessage reads the tile itself.
      String oldText = getMessage();
      message.setText(text);
      firePropertyChange(MESSAGE_PROPERTY, oldText, text);      
   }

   public void setDescription(String text) {
      String oldText = getDescription();
      message.setDescription(text);
      firePropertyChange(DESCRIPTION_PROPERTY, oldText, text);      
   }

   public String getMessage() {
      return message.getText();
   }

   public String getDescription() {
      return message.getDescription();
   }

   public void setIcon(Icon icon) {
      Icon oldIcon = getIcon();
      message.setIcon(icon);
      firePropertyChange(ICON_PROPERTY, oldIcon, icon);
   }
   
   public Icon getIcon() {
      return message.getIcon();
   }
}
