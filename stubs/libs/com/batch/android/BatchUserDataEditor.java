// Stand-in for the Batch push SDK's BatchUserDataEditor (not the real library): accepts the identifier; save() sends nothing, there is no push service.
package com.batch.android;

public class BatchUserDataEditor {

	BatchUserDataEditor() {
	}

	public BatchUserDataEditor setIdentifier(String identifier) {
		return this;
	}

	public void save() {
	}
}
