/*
 * Paints another component through a cached ARGB image instead of letting it paint itself. The
 * source is kept as a hidden child and painted into the image only when the cache is dirty, and
 * the image is drawn centred, at 75% alpha by default, through an optional BufferedImageOp. Any
 * property change or resize of the source marks the cache dirty, while moves, shows and hides
 * leave it alone.
 */
package com.pelraren.perkup.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class RenderingComponent extends JComponent
   implements PropertyChangeListener, ComponentListener {

   protected BufferedImage buffer;
   /**
    * Starts true so the first paint fills the buffer.
    */
   private boolean bufferDirty = true;
   private Component source;
   private BufferedImageOp filter;
   private Color clear;
   float alpha;

   public RenderingComponent(Component source) {
      setSource(source);
      clear = new Color(1, 1, 1, 0);
      alpha = 0.75f;
      setDoubleBuffered(true);
      // The source is added as a child so it has a parent and can be laid out; it is hidden so
      // Swing never paints it at its own place, and only the cached image is shown.
      add(source);
      source.setVisible(false);
   }

   public Component getSource() {
      return source;
   }

   /**
    * Listeners move from the old source to the new one, so only the current source's events dirty
    * the cache.
    */
   public void setSource(Component source) {
      if( this.source != null ) {
         this.source.removePropertyChangeListener(this);
         this.source.removeComponentListener(this);
      }

      this.source = source;

      source.addPropertyChangeListener(this);
      source.addComponentListener(this);
   }

   /**
    * A fresh image sized to the source is made on each dirty paint; BufferedImage rejects a zero
    * width or height, so the source needs a positive size by then.
    */
   protected BufferedImage createBuffer() {
      buffer = new BufferedImage(
         source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
      return buffer;
   }

   @Override
   public void paint(Graphics g) {
      Graphics2D g2 = (Graphics2D)g;

      int width = source.getWidth();
      int height = source.getHeight();

      if( bufferDirty ) {
         Graphics2D sg = createBuffer().createGraphics();
         sg.setClip(0, 0, width, height);
         source.paint(sg);
         sg.dispose();
         bufferDirty = false;
      }

      g2.setColor(Color.RED);
      // SRC_ATOP scales the image by alpha and draws it only where the destination already has
      // coverage, keeping the destination's alpha.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
      // Centres the source's size in this component: a 100-wide source in a 300-wide component is
      // drawn at x = 100, after the filter is applied to the image.
      g2.drawImage(buffer, filter, (getWidth()-width)/2, (getHeight()-height)/2);
   }

   // The source is drawn from the buffered image in paint()
   @Override
   protected void paintChildren(Graphics graphics) {
   }

   public BufferedImageOp getFilter() {
      return filter;
   }

   public void setFilter(BufferedImageOp filter) {
      this.filter = filter;
   }

   /**
    * A change to any property of the source, whichever its name, makes the next paint redraw the
    * cache.
    */
   public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
      bufferDirty = true;
   }

   public void componentHidden(ComponentEvent componentEvent) {
   }

   public void componentMoved(ComponentEvent componentEvent) {
   }

   public void componentResized(ComponentEvent componentEvent) {
      bufferDirty = true;
   }

   public void componentShown(ComponentEvent componentEvent) {
   }
}
