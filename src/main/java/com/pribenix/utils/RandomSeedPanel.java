/*
 * Collects mouse x positions into a byte buffer of 64 bytes per unit of requested length, with a
 * progress bar showing how much has been gathered. mouseMoved runs on the event thread, fills the
 * buffer and notifies when it is full. getSeed blocks on the panel's monitor until then.
 */
package com.pribenix.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Date;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
* Panel that collects mouse movement positions as seed material.
*/
class RandomSeedPanel extends JPanel implements MouseMotionListener {
  private int size;
  private byte[] data;
  private Random random = new Random(new Date().getTime());
  private JProgressBar progress;
  private int currentValue;
  private int collected;

  public RandomSeedPanel(int length) {
    super();
    // size counts groups of eight bytes. With length 2, size is 16 and data holds 128 bytes, so
    // the notify below fires when collected reaches 128.
    size = length * 8;
    data = new byte[length * 8 * 8];
    setBackground(Color.black);

    addMouseMotionListener(this);
    JPanel p = new JPanel();
    p.setBackground(Color.black);
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    progress = new JProgressBar();
    progress.setMaximum(length * 8 * 8);
    progress.setBackground(Color.red);
    progress.setForeground(Color.green);
    JLabel label = new JLabel(UtilsLogFacility.getString("Utils_Random"));
    label.setForeground(Color.white);
    p.add(label);
    p.add(Box.createRigidArea(new Dimension(30, 1)));
    p.add(progress);
    this.add("North", p);
  }

  public void mouseDragged(MouseEvent event) {
  }

  public void mouseMoved(MouseEvent event) {

    if (collected < data.length) {
      event.consume();
      // keep roughly every other movement event
      if (random.nextInt() % 2 == 0) {
        // Only the low eight bits of the x coordinate are kept.
        data[collected] = (byte)(event.getX());
        progress.setValue(collected++);
        // First true once collected equals data.length, since collected/8 reaches size only then;
        // the notify wakes the wait in getSeed.
        if (collected / 8 == size) {
          synchronized (this) {
            notify();
          }
        }
      }
    }
  }

  public byte[] getSeed() {
     synchronized (this) {
      // Blocks until mouseMoved has filled the buffer and notified.
      try { while (collected < data.length) wait(); }
      catch (Exception e) { StaticLog.write(UtilsLogFacility.getFacility(), 3, e); }
    }
    return data;
  }

}
