/*
 * Reads a statement once into a row for its cover page: the formatted number, the start and end
 * dates, and the formatted third-party payers, each held in a final field.
 */
package lu.ralnerel.santec.gecamed.billing.utils;

import java.util.Date;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Statement;

/**
 * A statement as the row of its cover page.
 */
public class StatementReportField
{
	private final String statementNumber;
	private final Date startDate;
	private final Date endDate;
	private final String thirdPartyPayers;

	public StatementReportField(Statement statement)
	{
		// The number and payers are formatted here, so the row does not follow later edits to the
		// statement.
		statementNumber = statement.formatStatementNumber();
		startDate = statement.getStartDate();
		endDate = statement.getEndDate();
		thirdPartyPayers = statement.formatThirdPartyPayers();
	}

	public String getStatementNumber()
	{
		return statementNumber;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public String getThirdPartyPayers()
	{
		return thirdPartyPayers;
	}
}
