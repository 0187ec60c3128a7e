/*
 * Shows a frame with a text area as its content and a RenderingComponent as its glass pane. The
 * RenderingComponent is built around a bordered tile holding text and an icon.
 */
package com.pelraren.perkup.demo;

import com.pelraren.perkup.swing.RenderingComponent;
import com.pelraren.perkup.swing.SimpleTile;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class RenderingDemo extends JFrame {

	SimpleTile label;
	RenderingComponent renderer;
	
	public RenderingDemo() {
		// create a label
		
		ImageIcon icon = new ImageIcon(getClass().getResource("/info.png"));
		
		label = new SimpleTile("Hello World", icon);
		label.setBorder(BorderFactory.createRaisedBevelBorder());
		label.setSize(label.getPreferredSize());
		
		renderer = new RenderingComponent(label);
		
		setGlassPane(renderer);
		// A glass pane is hidden by default, so it must be made visible to be painted over the
		// content.
		getGlassPane().setVisible(true);
		
		setLayout(new BorderLayout());
		add(new JTextArea("The is the frame's content"));
	}
	
	public static void main(String[] args) {
		RenderingDemo demo = new RenderingDemo();
		demo.setSize(512, 256);
		demo.setVisible(true);
		demo.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

}
