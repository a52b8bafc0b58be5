/*
 * Shows a compact component beside a tree-style toggle and swaps in a detailed component when the
 * toggle is selected, back again when it is cleared. The toggle's item listener is the one place
 * that swaps the center of the inner root panel, notifies the disclosure listener and repacks the
 * nearest enclosing Frame; toggle() and open() reach it only by changing the selection. The
 * setters replace the on-screen component when their component is the one shown, and otherwise
 * just store it for the next swap.
 */
package welmevia.shared.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class DisclosurePanel extends JPanel {

	final JPanel rootPanel = new JPanel(new BorderLayout());
	final JToggleButton disclosureToggle;

	private Component abridgedComponent;
	private Component disclosedComponent;

	/**
	 * The do-nothing NULL listener lets the swap code notify without a null check;
	 * setDisclosureListener maps null back to it.
	 */
	private DisclosureListener disclosureListener = DisclosureListener.NULL;

	public DisclosurePanel() {
		this(null);
	}
	public DisclosurePanel(String borderLabel) {
		// Empty panels stand in for both components, so expanding and collapsing work before real
		// components are set.
		this(new JPanel(), new JPanel(), borderLabel);
	}

	public DisclosurePanel(Component abridgedComponent, Component disclosedComponent) {
		this(abridgedComponent, disclosedComponent, null);
	}
	/**
	 * A null abridged component is never added, so the center stays empty while collapsed.
	 */
	public DisclosurePanel(Component abridgedComponent, Component disclosedComponent, String borderLabel) {
		super(new BorderLayout());
		add(rootPanel, BorderLayout.CENTER);
		this.abridgedComponent = abridgedComponent;
		this.disclosedComponent = disclosedComponent;
		disclosureToggle = new JToggleButton();
		disclosureToggle.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		disclosureToggle.setContentAreaFilled(false);
		disclosureToggle.setFocusPainted(false);
		// Clicking the toggle does not pull keyboard focus away from the content.
		disclosureToggle.setRequestFocusEnabled(false);
		// Selected means disclosed, so the expanded tree icon marks the open state.
		disclosureToggle.setIcon(UIManager.getIcon("Tree.collapsedIcon"));
		disclosureToggle.setSelectedIcon(UIManager.getIcon("Tree.expandedIcon"));

		Box innerBox = new Box(BoxLayout.Y_AXIS);
		innerBox.add(disclosureToggle);
		// The glue below the toggle keeps it pinned at the top of the west column when the content
		// grows taller.
		innerBox.add(Box.createGlue());
		rootPanel.add(innerBox, BorderLayout.WEST);
		if (abridgedComponent != null) {
			rootPanel.add(abridgedComponent, BorderLayout.CENTER);
		}
		if (borderLabel != null) {
			// The padding spaces keep the label text off the border line.
			rootPanel.setBorder(new TitledBorder(" " + borderLabel + " "));
		}
		disclosureToggle.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Item events fire only on a real state change, so calling setSelected with the
				// current state swaps nothing and notifies no listener.
				// A null abridged component is neither removed nor added.
				if (disclosureToggle.isSelected()) {
					if (DisclosurePanel.this.abridgedComponent != null)
						rootPanel.remove(DisclosurePanel.this.abridgedComponent);
					rootPanel.add(DisclosurePanel.this.disclosedComponent, BorderLayout.CENTER);
					rootPanel.revalidate();
					disclosureListener.disclosureShow(DisclosurePanel.this);
				} else {
					rootPanel.remove(DisclosurePanel.this.disclosedComponent);
					if (DisclosurePanel.this.abridgedComponent != null)
						rootPanel.add(DisclosurePanel.this.abridgedComponent, BorderLayout.CENTER);
					rootPanel.revalidate();
					disclosureListener.disclosureHide(DisclosurePanel.this);
				}
				// resize the enclosing frame to fit the new content
				Container parent = getParent();
				// Walks up to the first Frame ancestor and packs it; a panel placed inside a
				// Dialog (which is not a Frame) gets no resize.
				while (parent != null) {
					if (parent instanceof Frame) {
						((Frame) parent).pack();
						break;
					}
					parent = parent.getParent();
				}
			}
		});
	}

	public void toggle() {
		// Flipping the selection fires the item listener, so this behaves exactly like a click.
		disclosureToggle.setSelected(!disclosureToggle.isSelected());
	}

	public void open() {
		// If already open, no item event fires, so nothing is swapped or notified.
		disclosureToggle.setSelected(true);
	}

	public void setDisclosureListener(DisclosureListener listener) {
		if (listener == null) {
			listener = DisclosureListener.NULL;
		}
		disclosureListener = listener;
	}

	public DisclosureListener getDisclosureListener() {
		return disclosureListener;
	}

	public void setAbridgedComponent(Component abridgedComponent) {
		// While collapsed the new component replaces the visible one at once; while expanded it is
		// only stored and appears on the next collapse.
		if (!disclosureToggle.isSelected()) {
			if (this.abridgedComponent != null)
				rootPanel.remove(this.abridgedComponent);
			rootPanel.add(abridgedComponent, BorderLayout.CENTER);
			rootPanel.revalidate();
		}
		this.abridgedComponent = abridgedComponent;
	}

	public Component getAbridgedComponent() {
		return abridgedComponent;
	}

	public void setDisclosedComponent(Component disclosedComponent) {
		// Mirrors setAbridgedComponent: the swap is immediate only while the panel is expanded.
		if (disclosureToggle.isSelected()) {
			rootPanel.remove(this.disclosedComponent);
			rootPanel.add(disclosedComponent, BorderLayout.CENTER);
			rootPanel.revalidate();
		}
		this.disclosedComponent = disclosedComponent;
	}

	public Component getDisclosedComponent() {
		return disclosedComponent;
	}

	static interface DisclosureListener {
		DisclosureListener NULL = new DisclosureListener() {
			@Override
			public void disclosureShow(DisclosurePanel panel) {}
			@Override
			public void disclosureHide(DisclosurePanel panel) {}
		};
		void disclosureShow(DisclosurePanel panel);
		void disclosureHide(DisclosurePanel panel);
	}
}
