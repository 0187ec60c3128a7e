/*
 * Lays out a bold one-line text, a two-row wrapping grey description and an optional icon in a
 * GridBagLayout panel. Each setter reads the old value, updates the inner label or text area, and
 * fires a change under the tile's own key. Icon changes and icon visibility both go through
 * updateIconSize, which sizes the icon label and marks the tile for layout again;
 * getPreferredSize, and with it getMinimumSize, is derived from the same icon and visibility flag.
 */
package com.pelraren.perkup.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class SimpleTile extends JPanel {

   public static final String DESCRIPTION = "description";
   public static final String ICON_VISIBLE = "iconVisible";
   public static final String TEXT = "text";
   public static final String ICON = "icon";

   /**
    * Added to the icon height and multiplied into the icon width in getPreferredSize.
    */
   private int iconHeightPadding = 2;
   private int iconWidthFactor = 4;

   /**
    * Read by both updateIconSize and getPreferredSize, so the label and the tile's size agree on
    * whether the icon counts.
    */
   private boolean showIcon = true;

   /**
    * Used as the preferred size while there is no icon; its height, which fits the text and two
    * description rows, is also the least height with an icon.
    */
   Dimension defaultSize = new Dimension(192, 48);

   private JTextArea description;
   private JLabel icon;
   private JLabel text;

   public SimpleTile(String text, Icon icon, String description) {
      // Must run first because the setters write to the inner components it creates; the
      // placeholder texts it sets are then replaced.
      initComponents();

      setText(text);
      setIcon(icon);
      setDescription(description);
   }

   public SimpleTile(String text, Icon icon) {
      this(text, icon, "");
   }


   public SimpleTile() {
      this("", null, "");
   }

   public void setText(String text) {
      String oldText = getText();
      this.text.setText(text);
      // No event is sent when old and new text are equal and non-null.
      firePropertyChange(TEXT, oldText, text);
   }

   public String getText() {
      return text.getText();
   }

   public void setDescription(String text) {
      String oldDescription = getDescription();
      description.setText(text);
      firePropertyChange(DESCRIPTION, oldDescription, text);
   }

   public String getDescription() {
      return description.getText();
   }

   public void setIcon(Icon icon) {
      Icon oldIcon = getIcon();
      this.icon.setIcon(icon);
      updateIconSize();
      firePropertyChange(ICON, oldIcon, icon);
   }

   protected void updateIconSize() {
      Icon current = icon.getIcon();
      icon.setVisible(showIcon);

      // With no icon, or the icon hidden, the label's preferred size is cleared so it reports its
      // own size again.
      if( current == null ||  ! showIcon ) {
         icon.setPreferredSize(null);
      } else {
         // The label's preferred and maximum size become exactly the icon's pixel size.
         Dimension size = new Dimension(current.getIconWidth(), current.getIconHeight());
         icon.setPreferredSize(size);
         icon.setMaximumSize(size);
      }

      // Only marks the tile for layout; the new sizes take effect at the next validate.
      invalidate();
   }

   /**
    * Hiding the icon hides the label, and getPreferredSize then uses the default size for the
    * tile.
    */
   public void setIconVisible(boolean visible) {
      boolean oldVis = showIcon;
      showIcon = visible;
      updateIconSize();
      // The boolean form sends nothing when the flag did not change.
      firePropertyChange(ICON_VISIBLE, oldVis, visible);
   }

   public Icon getIcon() {
      return icon.getIcon();
   }

   /**
    * With an icon, the tile is four icon-widths wide and 2 pixels taller than the icon, but at
    * least the default height; a 32x32 icon gives 128x48.
    */
   @Override
   public Dimension getPreferredSize() {
      Dimension d;
      Icon current = getIcon();

      if( current == null ||  ! showIcon ) {
         d = defaultSize;
      } else {
         // A 64x64 icon gives 256 wide and max(66, 48) = 66 high.
         d = new Dimension(
            current.getIconWidth() * iconWidthFactor,
            Math.max(current.getIconHeight() + iconHeightPadding, defaultSize.height));
      }

      return d;
   }

   @Override
   public Dimension getMinimumSize() {
      // Layouts that honour minimum sizes, such as GridBagLayout, will not shrink the tile below
      // its computed size.
      return getPreferredSize();
   }

   private void initComponents() {//GEN-BEGIN:initComponents
        GridBagConstraints gridBagConstraints;

        icon = new JLabel();
        text = new JLabel();
        text.setFont(text.getFont().deriveFont(Font.BOLD));
        description = new JTextArea();

        setLayout(new GridBagLayout());

        icon.setAlignmentX(0.5F);
        // The constructor's setIcon call clears this preferred size when no icon is given; the
        // 48x48 minimum stays.
        icon.setMinimumSize(new Dimension(48, 48));
        icon.setPreferredSize(new Dimension(48, 48));
        gridBagConstraints = new GridBagConstraints();
        // Spans both rows in the first column, beside the text and the description.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(icon, gridBagConstraints);

        text.setText("Text");
        text.setMinimumSize(new Dimension(32, 18));
        text.setPreferredSize(new Dimension(32, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The icon column weighs 1.0 and this column 1.5, so 50 spare pixels of width split as 20
        // and 30.
        gridBagConstraints.weightx = 1.5;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        add(text, gridBagConstraints);

        description.setColumns(16);
        description.setEditable(false);
        description.setFont(new Font("SansSerif", Font.PLAIN, 10));
        // Greyed colour taken from the current look and feel's disabled label foreground.
        description.setForeground(UIManager.getDefaults().getColor("Label.disabledForeground"));
        description.setLineWrap(true);
        description.setRows(2);
        description.setText("Description");
        description.setWrapStyleWord(true);
        description.setAutoscrolls(false);
        // Transparent, so the panel background shows behind the description.
        description.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Placed at column 1, row 1, under the text and beside the icon.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(description, gridBagConstraints);
    }//GEN-END:initComponents
}
