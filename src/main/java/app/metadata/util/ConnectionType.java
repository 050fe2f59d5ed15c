package app.metadata.util;

/**
 * Shared helpers for the app's small enums, which are kept as plain ints: a value is its ordinal
 * plus 1, so 0 never names a constant. values(n) lists the n values of an enum in order, and
 * every int-to-ordinal helper below is the same mapping under the name its callers use. The
 * StringBuilder helpers start a builder from two or one strings.
 */
public final class ConnectionType
{

	private ConnectionType()
	{
	}

	/** The n values 1..n of an enum, in ordinal order. */
	public static int[] values(int n)
	{
		int[] result = new int[n];
		for (int i = 0; i < n; i++)
		{
			result[i] = i + 1;
		}
		return result;
	}

	public static int[] codes(int n)
	{
		return values(n);
	}

	public static int[] ordinals(int n)
	{
		return values(n);
	}

	/** The ordinal of a value (value - 1). */
	public static int ordinal(int value)
	{
		return value - 1;
	}

	/** The value of an ordinal (ordinal + 1). */
	public static int parse(int ordinal)
	{
		return ordinal + 1;
	}

	public static boolean sameValue(int a, int b)
	{
		return a == b;
	}

	public static int hashOf(int value)
	{
		return value == 0 ? 0 : Integer.hashCode(ordinal(value));
	}

	public static int hashCodeOf(int value)
	{
		return hashOf(value);
	}

	public static int toCode(int value)
	{
		return ordinal(value);
	}

	public static int typeCode(int value)
	{
		return ordinal(value);
	}

	public static int parseCode(int value)
	{
		return ordinal(value);
	}

	public static int getPageTypeIndex(int value)
	{
		return ordinal(value);
	}

	public static int nextDirection(int value)
	{
		return ordinal(value);
	}

	public static int indexOf(int value)
	{
		return ordinal(value);
	}

	public static int toOrdinal(int value)
	{
		return ordinal(value);
	}

	public static int toSavedValue(int value)
	{
		return ordinal(value);
	}

	public static int toStoredMode(int value)
	{
		return ordinal(value);
	}

	public static int toIndex(int value)
	{
		return ordinal(value);
	}

	public static int toId(int value)
	{
		return ordinal(value);
	}

	public static int toValue(int value)
	{
		return ordinal(value);
	}

	public static int fromCode(int value)
	{
		return ordinal(value);
	}

	public static int fromValue(int value)
	{
		return ordinal(value);
	}

	public static int fromViewMode(int value)
	{
		return ordinal(value);
	}

	public static int fromId(int value)
	{
		return ordinal(value);
	}

	public static int typeName(int value)
	{
		return ordinal(value);
	}

	public static int typeOf(int value)
	{
		return ordinal(value);
	}

	public static StringBuilder builderOf(String first, String second)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(first);
		builder.append(second);
		return builder;
	}

	public static StringBuilder join(String first, String second)
	{
		return builderOf(first, second);
	}

	public static StringBuilder startBuilder(String first, String second)
	{
		return builderOf(first, second);
	}

	public static StringBuilder toBuilder(String first)
	{
		return new StringBuilder(first);
	}
}
