/*
 * A small internal frame for viewing and changing the program-wide GlobalData.maxrows setting. The
 * constructor copies the current value into a text field and lays out three stacked panels:
 * instructions, the input row and the button bar. Apply checks that the text is an integer from 0
 * to 256, writes it back to GlobalData and closes the frame. Default only puts 0 into the field,
 * and Cancel closes without writing anything, so GlobalData changes only through apply().
 */
package tppt.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import tppt.db.GlobalData;

public class MaxRowsFrame extends JInternalFrame {

  Font smallFont   = new Font("Arial", Font.PLAIN, 12);

  /**
   * Holds the edited value as text and is read back only by apply(); it is a field so that
   * setDefault() and apply() can reach the same component the input panel shows.
   */
  JTextField txtMaxRows = new JTextField(15);

  /**
   * The super call makes the frame non-resizable, closable, non-maximizable and iconifiable; the
   * field is filled from GlobalData.maxrows before any panel is built, so the dialog opens showing
   * the value in force.
   */
  public MaxRowsFrame () {
    super("Set Max Rows Per Page", false, true, false, true);

    txtMaxRows.setText(Integer.toString(GlobalData.maxrows));

    JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.setBorder(new EmptyBorder(10, 15, 10, 15));
    setContentPane(contentPane);

    contentPane.add(buildInstruct(), BorderLayout.NORTH);
    contentPane.add(buildMaxRowsInput(), BorderLayout.CENTER);
    contentPane.add(buildCtrPane(), BorderLayout.SOUTH);

    setSize(430, 220);
    setLocation(50, 10);
    setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
  } // end constructor

  public JPanel buildInstruct () {
    JLabel line1 = new JLabel("Max_Rows_Per_Page is an option provided by Sybase that");
    JLabel line2 = new JLabel("allows you to limit the number of rows that a single data");
    JLabel line3 = new JLabel("page can hold during a transaction execution. Note that ");
    JLabel line4 = new JLabel("the maximum number of rows per page you can set is 256.");
    line1.setFont(smallFont);
    line2.setFont(smallFont);
    line3.setFont(smallFont);
    line4.setFont(smallFont);
    // Zero columns with four rows lets GridLayout stack the four labels one per row.
    JPanel labelPane = new JPanel(new GridLayout(4, 0));
    labelPane.add(line1);
    labelPane.add(line2);
    labelPane.add(line3);
    labelPane.add(line4);

    JLabel lblImage = new JLabel(new ImageIcon(
        MaxRowsFrame.class.getResource("/img/key.gif")));

    JPanel instructPane = new JPanel();
    instructPane.setBorder(new EmptyBorder(0, 0, 7, 0));
    instructPane.add(lblImage);
    instructPane.add(new JLabel("   "));
    instructPane.add(labelPane);

    return(instructPane);
  }

  /**
   * GridBagLayout keeps the label and the field on one row, in columns 0 and 1, both anchored to
   * the west.
   */
  public JPanel buildMaxRowsInput () {
    JLabel lblMaxRows = new JLabel("Maximum rows per page  = ");

    JPanel inputPane = new JPanel();

    GridBagLayout      gb  = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 10, 10, 10);

    inputPane.setLayout(gb);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gblAdd(gb, gbc, inputPane, lblMaxRows);

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gblAdd(gb, gbc, inputPane, txtMaxRows);

    return(inputPane);
  }

  public JPanel buildCtrPane () {
    JButton btnDefault = new JButton("Default");
    btnDefault.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        setDefault();
      }
    });

    JButton btnApply = new JButton("Apply");
    btnApply.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        apply();
      }
    });

    JButton btnCancel = new JButton("Cancel");
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        cancel();
      }
    });

    JPanel ctrPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    ctrPane.add(btnDefault);
    ctrPane.add(btnApply);
    ctrPane.add(btnCancel);

    return(ctrPane);
  }

  /**
   * Registers the constraints for the component before adding it. GridBagLayout copies the
   * constraints, so callers can reuse and change the same gbc object for the next cell.
   */
  private void gblAdd (
      GridBagLayout      gb,
      GridBagConstraints gbc,
      Container          cn,
      Component          cp
    ) {
    gb.setConstraints(cp, gbc);
    cn.add(cp);
  }

  /**
   * Changes only the text field; the value 0 reaches GlobalData only if the user then presses
   * Apply.
   */
  public void setDefault () {
    txtMaxRows.setText("0");
  }

  /**
   * On either error the frame stays open so the user can correct the entry. For example "300"
   * parses but fails the range check, and " 5" with a leading space fails Integer.parseInt, which
   * does not trim.
   */
  public void apply () {
    int maxrows;

    try {
      maxrows = Integer.parseInt(txtMaxRows.getText());
    } catch (NumberFormatException nfe) {
      showError("\"Max Rows Per Page\" must be an integer.");
      return;
    }
    // Both ends are inclusive, so 0 and 256 are accepted.
    if(maxrows < 0 || maxrows > 256) {
      showError("\"Max Rows Per Page\" must be >=0 and <=256.");
      return;
    }
    GlobalData.maxrows = maxrows;
    try {
      // Closing runs only after a valid value is stored. If a listener vetoes the close the new
      // value is still kept and the frame stays open, with only a console message.
      this.setClosed(true);
    } catch (PropertyVetoException pve) {
      System.out.println("PropertyVetoException caught in MaxRowsFrame.apply()");
    }
  }

  /**
   * Nothing is written to GlobalData here, so any edit in the text field is dropped.
   */
  public void cancel () {
    try {
      this.setClosed(true);
    } catch (PropertyVetoException pve) {
      System.out.println("PropertyVetoException caught in MaxRowsFrame.cancel()");
    }
  }

  /**
   * The dialog is modal and parented to this frame, so apply() returns only after the user
   * dismisses the message.
   */
  private void showError (String errorMsg) {
    JOptionPane.showMessageDialog(
      this,
      errorMsg,
      "Error",
      JOptionPane.ERROR_MESSAGE
    );
}

}
