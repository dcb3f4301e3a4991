package com.jalsazo.graph.ui.component;

/**
 * An IMenuValidator whose isEnabled returns true on every call.
 */
public class MenuValidatorStub implements IMenuValidator{
	@Override
    public boolean isEnabled() {
    	// Always enabled
    	return true;
    }
}
