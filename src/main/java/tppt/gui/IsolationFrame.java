/*
 * Internal frame for choosing an isolation level for each transaction: a two-column table backed
 * by an IsoTableModel, four mutually exclusive level radio buttons, and Default, Apply and Cancel
 * buttons. The user selects table rows, picks a level and presses Set Level, which writes the
 * level label into column 1 of each selected row through the table. Default resets every row's
 * label to GlobalData's default level. Apply copies the edited labels into GlobalData.transactions
 * through setGlobalTransIso and then closes the frame; Cancel closes it without writing anything
 * back.
 */
package tppt.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class IsolationFrame  extends JInternalFrame{
    /**
     * Smaller font used for the three instruction lines.
     */
    Font smallFont = new Font("Arial",Font.PLAIN,12);

    public JTable isoTable = new JTable();
    /**
     * The model reads GlobalData.transactions when this frame is created, so the table shows a
     * snapshot taken at that moment.
     */
    public IsoTableModel myModel = new IsoTableModel();

    //it seems grouped buttons don't have to be global...
    public JRadioButton ru = new JRadioButton("1 - Transaction Read Uncommitted",false);
    /**
     * The button texts mirror the model's labels, but the strings actually stored come from
     * getSelectedLevel, which must match isoLevelToNum exactly.
     */
    public JRadioButton rc = new JRadioButton("2 - Transaction Read Committed",false);
    public JRadioButton rr = new JRadioButton("4 - Transaction Repeatable Read",false);
    /**
     * Serializable starts selected, so getSelectedLevel has a level to return before the user
     * picks one.
     */
    public JRadioButton ts = new JRadioButton("8 - Transaction Serializable", true);

    public IsolationFrame() {
        //Title, resizable, closable, maximizable, iconifiable
        super("Set Transaction Isolation Levels",false,true,false,true);

        //assemble components together here
        JPanel contentPane = new JPanel(new BorderLayout()) ;
        contentPane.setBorder(new EmptyBorder(10,20,10,20));
        this.setContentPane(contentPane);

        //set up interface: midPane, contains isoTable + isoTypes
        JPanel midPane = new JPanel(new BorderLayout());
        midPane.setBorder(new BevelBorder(BevelBorder.RAISED));
        midPane.add(buildIsoTable(),BorderLayout.NORTH);
        midPane.add(buildIsoTypes(),BorderLayout.CENTER);

        contentPane.add(buildInstruct(),BorderLayout.NORTH);
        contentPane.add(midPane,BorderLayout.CENTER);
        contentPane.add(buildCtrPane(),BorderLayout.SOUTH);

        // The size is fixed instead of using pack(), and the table viewport is sized to 385 by 105
        // to fit inside it.
        this.setSize(495,470);
        this.setLocation(50,10);

        // Closing disposes the frame, so its model and any labels that were not applied go with
        // it.
        this.setDefaultCloseOperation(
        JInternalFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * Builds the header: an icon, a blank spacer and the three instruction lines.
     */
    public JPanel buildInstruct() {
        JLabel line1,line2,line3;
        line1 = new JLabel("To set isolation level for any transaction(s), select the transaction(s)");
        line2 = new JLabel("from Preview table, choose an isolation level from the Available");
        line3 = new JLabel("Transaction Isolation Levels, then click Set Level button");

        line1.setFont(smallFont);
        line2.setFont(smallFont);
        line3.setFont(smallFont);

        // GridLayout(3,0) gives three rows with the column count worked out from the components,
        // one line per row.
        JPanel labelPane = new JPanel(new GridLayout(3,0));
        labelPane.add(line1);
        labelPane.add(line2);
        labelPane.add(line3);

        JLabel lblImage = new JLabel( new ImageIcon(
                              IsolationFrame.class.getResource("/img/iso.gif"))
        );

        JPanel instructPane = new JPanel();
        instructPane.setBorder(new EmptyBorder(0,0,10,0));
        instructPane.add(lblImage);
        // This label of blanks only adds horizontal space between the icon and the text.
        instructPane.add(new JLabel("     "));
        instructPane.add(labelPane);

        return instructPane;
    }

    public JPanel buildIsoTable() {
        JButton btnDummy = new JButton("");
        //set up transaction-Isolation level list
        //two columns: transaction, isolation level
        isoTable.setModel(myModel);
        isoTable.setPreferredScrollableViewportSize(new Dimension(385,105));
        // Column reordering is off, so view column 1 stays model column 1, which setLevel relies
        // on when it writes through JTable.setValueAt with column index 1.
        isoTable.getTableHeader().setReorderingAllowed(false);

        //add to scroller
        JScrollPane isoScrollPane = new JScrollPane(isoTable,
                      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The vertical scrollbar is always shown, so the blank button fills the square above it,
        // next to the table header.
        isoScrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, btnDummy);

        //assemble all together here
        JPanel previewPane = new JPanel();
        previewPane.setBorder(new EmptyBorder(15,0,0,0));
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        previewPane.setLayout(gb);
        // The WEST anchor aligns the caption and the table to the left.
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridx=0; gbc.gridy=0;
        gbc.gridwidth=1; gbc.gridheight=1;
        gblAdd(gb, gbc, previewPane, new JLabel("Preview:"));

        gbc.gridx=0; gbc.gridy=1;
        gbc.gridwidth=1; gbc.gridheight=1;
        gblAdd(gb, gbc, previewPane, isoScrollPane);

        return previewPane;
    } //end of buildIsoTable()

    public JPanel buildIsoTypes() {
        //isotype's radiobuttons must be added to buttongroup
        ButtonGroup isoTypes = new ButtonGroup();
        isoTypes.add(ru);
        isoTypes.add(rc);
        isoTypes.add(rr);
        isoTypes.add(ts);

        JButton btnSetLevel = new JButton("Set Level");
        btnSetLevel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setLevel();
            }
        });

        //assemble components together
        JPanel selectPane = new JPanel();
        selectPane.setBorder(new EmptyBorder(15,15,15,20));
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        selectPane.setLayout(gb);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets  = new Insets(0, 10, 5, 10); //top, left, bottom, right

        gbc.gridx=0; gbc.gridy=0;
        gbc.gridwidth=2; gbc.gridheight=1;
        // The caption spans both columns, over the radio buttons and the Set Level button.
        gblAdd(gb, gbc, selectPane, new JLabel("Available Transaction Isolation Levels:"));

        gbc.insets  = new Insets(0, 10, 0, 10);
        gbc.gridx=0; gbc.gridy=1;
        gbc.gridwidth=1; gbc.gridheight=1;
        gblAdd(gb, gbc, selectPane, ru);

        gbc.gridx=0; gbc.gridy=2;
        gbc.gridwidth=1; gbc.gridheight=1;
        gblAdd(gb, gbc, selectPane, rc);

        gbc.gridx=0; gbc.gridy=3;
        gbc.gridwidth=1; gbc.gridheight=1;
        gblAdd(gb, gbc, selectPane, rr);

        gbc.gridx=0; gbc.gridy=4;
        gbc.gridwidth=1; gbc.gridheight=1;
        gblAdd(gb, gbc, selectPane, ts);

        // Set Level sits in column 1, on the same row as the last radio button.
        gbc.gridx=1; gbc.gridy=4;
        gbc.gridwidth=1; gbc.gridheight=1;
        gblAdd(gb, gbc, selectPane, btnSetLevel);

        return selectPane;
    }  //end of buildIsoTypes()

    public JPanel buildCtrPane() {
        JButton btnDefault = new JButton ("Default");
        btnDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {setDefault();}
        });

        JButton btnApply = new JButton("Apply");
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {apply();}
        });

        JButton btnCancel = new JButton ("Cancel");
        btnCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {cancel();}
        });

        //ctrPane
        JPanel ctrPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        ctrPane.add(btnDefault);
        ctrPane.add(btnApply);
        ctrPane.add(btnCancel);

        return ctrPane;
    } //end of buildCtrPane()

    /**
     * As in the other layouts, setConstraints stores a copy, so gbc can be changed between calls.
     */
    private void gblAdd(GridBagLayout gb, GridBagConstraints gbc,
                      Container cn, Component cp){
        gb.setConstraints(cp, gbc);
        cn.add(cp);
    } /* end of gblAdd() */

    /**
     * No row sorter is set here, so the selected view rows equal model rows; selected padding rows
     * are ignored by the model, and an empty selection does nothing. For example, selecting rows 0
     * and 2 with Read Committed chosen sets both to "2 - Transaction Read Committed".
     */
    public void setLevel() {
        int [] selectedRows = isoTable.getSelectedRows();
        String selectedLevel = getSelectedLevel();
        for (int i=0; i<selectedRows.length; i++) {
            isoTable.setValueAt(selectedLevel,selectedRows[i],1);
        }
    } //end of setLevel()

    /**
     * Only the table changes here; nothing reaches GlobalData until Apply.
     */
    public void setDefault() {
        myModel.setDefault();
    } //end of setDefault()

    /**
     * The write-back happens before closing, so if a listener vetoes the close, the exception is
     * logged and the frame stays open with GlobalData already updated.
     */
    public void apply() {
        myModel.setGlobalTransIso();
        try {
            this.setClosed(true);
        } catch (PropertyVetoException pve) {
            System.out.println("PropertyVetoException caught in IsolationFrame.apply()");
        }
    } //end of apply()

    /**
     * setGlobalTransIso is never called here, so labels edited in myModel do not reach GlobalData.
     */
    public void cancel() {
        try {
            this.setClosed(true);
        } catch (PropertyVetoException pve) {
            System.out.println("PropertyVetoException caught in IsolationFrame.cancel()");
        }
    } //end of cancel()

    /**
     * Returns the label of whichever button the group has selected; the empty string, returned
     * when none is selected, becomes -1 if it is applied.
     */
    public String getSelectedLevel() {
        if (ru.isSelected())
            return("1 - Transaction Read Uncommitted");
        else if (rc.isSelected())
            return("2 - Transaction Read Committed");
        else if (rr.isSelected())
            return ("4 - Transaction Repeatable Read");
        else if (ts.isSelected())
            return("8 - Transaction Serializable");
        else
            return("");
    }  //end of getSelectedLevel()

} /* end of class IsolationFrame */
