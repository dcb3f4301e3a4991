package com.jalsazo.graph.ui.component.configuration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Widget;

/**
 * This class is used to store information about control elements, like tools or
 * buttons.
 */
public class ToolsConfigurationSet {

	/**
	 * Every element in controlElements has an entry here, so the Boolean lookups below never unbox
	 * null for a listed element. The map can also hold entries for elements that are not listed,
	 * left by setVisible.
	 */
	Map<ToolElement, Boolean> visibility;
	/**
	 * Display order of the rendered elements. An element appears at most once, because every
	 * insert removes it first.
	 */
	List<ToolElement> controlElements;
	/**
	 * A HashSet ignores duplicate listeners and gives no notification order. Listeners must not
	 * add or remove listeners from inside a callback, because the fail-fast iterator would throw.
	 */
	Set<IToolConfigurationListener> listeners;
	private Widget widget;

	/**
	 * Constructor.
	 */
	public ToolsConfigurationSet(Widget widget) {
		this.widget = widget;
		visibility = new LinkedHashMap<ToolElement, Boolean>();
		controlElements = new ArrayList<ToolElement>();
		listeners = new HashSet<IToolConfigurationListener>();
	}

	/**
	 * Add a ToolConfigurationListener
	 * 
	 * @param listener
	 */
	public void addToolConfigurationListener(IToolConfigurationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a ToolConfigurationListener
	 * 
	 * @param listener
	 */
	public void removeGraphConfigurationListener(IToolConfigurationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notify all IToolConfigurationListeners of a changed element
	 * 
	 * @param element
	 */
	private void notifyChange(ToolElement element) {
		// Listeners are called synchronously, and one event object is shared by all of them.
		ToolConfigurationEvent event = new ToolConfigurationEvent(element, this);
		for (IToolConfigurationListener listener : listeners) {
			listener.elementChanged(event);
		}
	}

	/**
	 * Notify all IToolConfigurationListeners of an added element
	 * 
	 * @param element
	 */
	private void notifyAdd(ToolElement element) {
		ToolConfigurationEvent event = new ToolConfigurationEvent(element, this);
		for (IToolConfigurationListener listener : listeners) {
			listener.elementAdded(event);
		}
	}

	/**
	 * Notify all IToolConfigurationListeners of a removed element
	 * 
	 * @param element
	 */
	private void notifyRemove(ToolElement element) {
		ToolConfigurationEvent event = new ToolConfigurationEvent(element, this);
		for (IToolConfigurationListener listener : listeners) {
			listener.elementRemoved(event);
		}
	}

	/**
	 * @return A new {@link List}, which represents the list of all rendered
	 * objects. Visible or not.
	 */
	public List<ToolElement> getElements() {
		List<ToolElement> result = new ArrayList<ToolElement>();
		// This is a copy, so callers can change the result without touching the configuration.
		result.addAll(controlElements);
		return result;
	}

	/**
	 * @return A new {@link List}, which represents the list of all rendered
	 * objects to be visible.
	 */
	public List<ToolElement> getVisibleElements() {
		List<ToolElement> result = new ArrayList<ToolElement>();
		for (ToolElement element : controlElements) {
			// Listed elements always have a visibility entry, so the unboxing is safe here.
			if (visibility.get(element)) {
				result.add(element);
			}
		}
		return result;
	}

	/**
	 * Change the visibility of an object, or skip if the object is rendered and
	 * already has this visibility.
	 * 
	 * @param element
	 *            the config element
	 * @param visible
	 *            true - visible
	 */
	public void setVisible(ToolElement element, boolean visible) {
		// An element that is not listed still gets its visibility recorded and a change event, but
		// it is not added to the list.
		if (!controlElements.contains(element) || visible != visibility.get(element)) {
			visibility.put(element, visible);
			notifyChange(element);
		}
	}

	/**
	 * Add or replace a rendered or visible object to the central repository.
	 * 
	 * @param element
	 *            the config element
	 * @param visible
	 *            visible
	 */
	public void add(ToolElement element, boolean visible) {
		// Re-adding an element moves it to the end. For example, [A,B,C] with add(A,
		// sameVisibility) becomes [B,C,A]. The call only does nothing when the element is already
		// last with the same visibility. A visibility change fires an add event, not a change
		// event.
		if (!controlElements.contains(element) || visible != visibility.get(element)
				|| controlElements.indexOf(element) != controlElements.size() - 1) {
			visibility.put(element, visible);
			controlElements.remove(element);
			controlElements.add(element);
			notifyAdd(element);
		}
	}

	/**
	 * Add a rendered or visible object, before another one. If the other one does
	 * not exists - add.
	 * <p>
	 * If element is already rendered it is moved instead of adding.
	 * 
	 * @param before
	 *            the component to be before
	 * @param element
	 *            the component to be added
	 * @param visible
	 *            a visibility
	 */
	public void insertBefor(ToolElement before, ToolElement element, boolean visible) {
		// If the anchor is not listed, the element is appended instead.
		if (!controlElements.contains(before)) {
			add(element, visible);
		} else if (!controlElements.contains(element) || visible != visibility.get(element)
				|| controlElements.indexOf(element) + 1 >= controlElements.size()
				|| before != controlElements.get(controlElements.indexOf(element) + 1)) {
			visibility.put(element, visible);
			controlElements.remove(element);
			// The index of before is taken after the removal. For example, [A,B,C] with
			// insertBefor(C, A) becomes [B,C] and then [B,A,C].
			controlElements.add(controlElements.indexOf(before), element);
			notifyAdd(element);
		}
	}

	/**
	 * Add a rendered or visible object at a position.<br>
	 * Position should be between 0 and size. Else tool will be added to the end
	 * of the list
	 * 
	 * @param index
	 *            position
	 * @param element
	 *            the component to be added
	 * @param visible
	 *            a visibility
	 */
	public void insert(int index, ToolElement element, boolean visible) {
		// Indexes from size on fall back to appending, as a listed element's removal below would
		// leave no room at the old size.
		if (index >= controlElements.size()) {
			add(element, visible);
		} else if (!controlElements.contains(element) || visible != visibility.get(element)
				|| index != controlElements.indexOf(element)) {
			visibility.put(element, visible);
			controlElements.remove(element);
			// The index applies to the list after the removal. For example, [A,B,C] with insert(0,
			// C) becomes [A,B] and then [C,A,B].
			controlElements.add(index, element);
			notifyAdd(element);
		}
	}

	/**
	 * Remove a config element.
	 * 
	 * @param element
	 *            the given config element
	 */
	public void remove(ToolElement element) {
		// Removing an element that is not listed fires no event. The visibility entry is dropped
		// only for listed elements.
		if (!controlElements.contains(element)) {
			return;
		}
		controlElements.remove(element);
		visibility.remove(element);
		notifyRemove(element);
	}

	/**
	 * @param element
	 *            the config element
	 * @return false when not existing, true if rendered and visible
	 */
	public boolean isVisible(ToolElement element) {
		// This returns false for an unlisted element even if setVisible recorded true for it.
		if (!isRendered(element)) {
			return false;
		}
		return visibility.get(element);
	}

	/**
	 * @param element
	 *            the config element
	 * @return true if this element is rendered.
	 */
	public boolean isRendered(ToolElement element) {
		return controlElements.contains(element);
	}

	/**
	 * @param element
	 *            the config element
	 * @return the position if this element is rendered.
	 */
	public int indexOf(ToolElement element) {
		// -1 means the element is not rendered.
		if (!isRendered(element)) {
			return -1;
		}
		return controlElements.indexOf(element);
	}

	/**
	 * @return the widget
	 */
	public Widget getWidget() {
		return widget;
	}
}
