package cs.b2b.beluga;

/**
 * Thrown when the data file holds invalid data outside any transaction envelope.
 */
public class ValidationException extends Exception
{
	public ValidationException(String message)
	{
		super(message);
	}
}
