/*
 * Callbacks the programs adapter fires when a program or suggest cell is tapped.
 */
package com.dramelio.ihm.programs;

import com.dramelio.entities.Media;
import com.dramelio.entities.Program;

public interface ProgramsListAdapterDelegate {

	public void openProgram(Program program);
	public void suggestProgram(Media media);
}
