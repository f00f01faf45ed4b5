package com.torritra.feature.vocabulary

/**
 * Current page first, then the total; pages count from 1 and page 0 shows as 1, so pageIndex(0, 5) gives "1/5".
 */
internal fun pageIndex(currentPage: Int, totalPages: Int): String =
    "%d/%d".format(if (currentPage == 0) 1 else currentPage, totalPages)
