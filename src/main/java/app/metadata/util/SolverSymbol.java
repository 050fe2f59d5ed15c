package app.metadata.util;

import java.util.Arrays;

/**
 * Symbols are pooled and reused through reset(); the row array grows on demand and never shrinks.
 */
public final class SolverSymbol implements Comparable
{

	public boolean added;

	public float constant;      /* The variable value */

	public final float[] matrix;
	public final float[] scratch;

	// Left out: constraintlayout-core SolverVariable internals merged in by the shrinker (no app code uses SolverSymbol); its rows are ArrayRow/LinearSystem objects (SolverRow/SolverCache), whose members it calls are not public API.
	/* (this comment is closed by the field line's own comment)
	public SolverRow[] rows;     /* Rows where the variable participates */
	public int rowCount;        /* Number of rows */
	public int pending;

	public int localIndex = -1;
	public int refCount = 0;
	public int priority = -1;
	public boolean updated = false;

	public int type;            /* Symbol type */

	public SolverSymbol(int type)
	{
		// initialize matrix
		this.matrix = new float[9];

		// initialize scratch
		this.scratch = new float[9];

		// initialize rows
		// Left out: used only with the rows field above (constraintlayout-core SolverVariable internals).
		/*
		this.rows = new SolverRow[16];
		*/
		this.rowCount = 0;
		this.pending = 0;

		// Initialize symbol type
		this.type = type;
	}

	/**
	 * Adds a row only once (matched by reference), doubling capacity when full, e.g. 16 slots
	 * become 32.
	 */
	// Left out: used only with the rows field above (constraintlayout-core SolverVariable internals).
	/*
	public final void addRow(SolverRow row)
	{
		int i = 0;

		// Is symbol already in tableau?
		for (; i < rowCount; i++)
		{
			// Yes, therefore return without inserting
			if (rows[i] == row) return;
		}

		// Expand tableau column capacity if necessary
		if (rowCount >= rows.length)
		{
			rows = Arrays.copyOf(rows, rows.length * 2);
		}

		// Insert row in tableau
		rows[rowCount] = row;
		rowCount++;
	}
	*/

	/**
	 * Only the first match is removed and later rows shift left to stay contiguous; a row not in
	 * the list is ignored.
	 */
	// Left out: used only with the rows field above (constraintlayout-core SolverVariable internals).
	/*
	public final void removeRow(SolverRow row)
	{
		for (int i = 0, j, n = rowCount; i < n; i++)
		{
			if (rows[i] == row)
			{
				// Shift remaining right elements left
				for (j = i; j < n - 1; j++)
				{
					rows[j] = rows[j + 1];
				}
				rowCount--;
				break;
			}
		}
	}
	*/

	// Reset symbol state
	public final void reset()
	{
		type = 5;
		refCount = 0;
		priority = -1;
		localIndex = -1;
		constant = 0f;
		updated = false;
		// Only the used slots are cleared, so a reset symbol keeps its capacity but holds no rows.
		// Left out: used only with the rows field above (constraintlayout-core SolverVariable internals).
		/*
		for (int i = 0, n = rowCount; i < n; i++)
		{
			rows[i] = null;
		}
		*/
		rowCount = 0;
		pending = 0;
		added = false;
		Arrays.fill(scratch, 0f);
	}

	@Override
	public final int compareTo(Object object)
	{
		SolverSymbol var = (SolverSymbol)object;
		// Orders by ascending priority; the subtraction gives the right sign only while the two
		// priorities differ by less than the int range.
		return (priority - var.priority);
	}

	// Set the value of a symbol and actively propagate to linked rows
	// Left out: used only with the rows field above (constraintlayout-core SolverVariable internals).
	/*
	public final void setConstant(SolverCache cache, float value)
	{
		constant = value;
		updated = true;
		localIndex = -1;
		// The bound is read once before the calls, and afterwards every row link is dropped.
		for (int i = 0, j = rowCount; i < j; i++)
		{
			rows[i].updateVariable(cache, this, false);
		}
		rowCount = 0;
	}

	public final void notifyRows(SolverCache cache, SolverRow row)
	{
		for (int i = 0, j = rowCount; i < j; i++)
		{
			rows[i].notifyRow(cache, row, false);
		}
		rowCount = 0;
	}
	*/

	@Override
	public final String toString()
	{
		return "" + priority;
	}

}
