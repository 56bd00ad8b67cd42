package com.norneno.data.ws.response

import com.norneno.data.dto.bonuses.BonusReport

/** The answer of `bonus_reports`: a page of the signed-in client's bonus history, newest first. */
class BonusReportsResponse(items: List<BonusReport>?) : ListResponse<BonusReport>(items)
