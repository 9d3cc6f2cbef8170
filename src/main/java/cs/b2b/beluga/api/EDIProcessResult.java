package cs.b2b.beluga.api;

import java.util.ArrayList;
import java.util.List;

/**
 * What the parse of a data file recorded: the transactions that passed validation and the invalid-data messages.
 */
public class EDIProcessResult
{
	public int txnSuccessCount = 0;
	public List<String> invalidInfo = new ArrayList<String>();
}
