/*
 * Marks an adapter item as header, content or footer, carrying no data.
 */
package com.torritra.core.ui.views

enum class AdapterItemType {
    Header, Content, Footer
}
