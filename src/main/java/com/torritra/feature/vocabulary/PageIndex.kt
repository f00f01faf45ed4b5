package com.torritra.feature.vocabulary

/**
 * Total comes first and page 0 shows as 1, so pageIndex(0, 5) gives "5/1".
 */
internal fun pageIndex(currentPage: Int, totalPages: Int): String =
    "%d/%d".format(totalPages, if (currentPage == 0) 1 else currentPage)
