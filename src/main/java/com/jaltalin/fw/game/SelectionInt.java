package com.jaltalin.fw.game;

import java.util.ArrayList;
import java.util.List;

/**
 * An int setting with its choices. The callers fill the values and their descriptions in step,
 * so index i of one list labels index i of the other.
 */
public class SelectionInt {
	private int value;
	private List<Integer> values = new ArrayList<Integer>();
	private List<String> descriptions = new ArrayList<String>();

	public SelectionInt(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public List<Integer> getValues() {
		return values;
	}

	public List<String> getDescriptions() {
		return descriptions;
	}

	public String getDescription() {
		int i = values.indexOf(value);
		return i < 0 ? "" : descriptions.get(i);
	}

	/**
	 * Moves to the next choice in list order, from the last back to the first.
	 */
	public void toggleNextValue() {
		if (values.isEmpty())
			return;
		value = values.get((values.indexOf(value) + 1) % values.size());
	}
}
