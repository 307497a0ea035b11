package org.nordador.orqa.automation.java;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** A small Swing program for the tests to automate in a JVM of its own. */
public class DemoApp {
	public static void main(String[] args) {
		EventQueue.invokeLater(() -> {
			JFrame frame = new JFrame("Demo");
			frame.setName("demo");
			JLabel status = new JLabel("ready");
			status.setName("status");
			JButton ok = new JButton("OK");
			ok.setName("ok");
			ok.addActionListener(e -> status.setText("clicked"));
			JTable table = new JTable(new Object[][] { { "EUR", 1.25 }, { "USD", 0.8 } }, new Object[] { "Currency", "Rate" });
			table.setName("rates");
			frame.add(status, BorderLayout.NORTH);
			frame.add(new JScrollPane(table), BorderLayout.CENTER);
			frame.add(ok, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(300, 200);
			frame.setVisible(true);
		});
	}
}
