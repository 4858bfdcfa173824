/*
 * Supplies an item-key function that returns null for every item.
 */
package com.example.iptvplayer.ui

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
