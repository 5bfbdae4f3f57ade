package com.welnelio.vinaresearch.database;

import com.welnelio.vinaresearch.models.KeyValueModel;

/**
 * One entry of a local option list: its id and its display text, the same pair as a key-value
 * table's row.
 */
public class JsonKeyValue extends KeyValueModel {
}
