// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: a query condition.

package com.google.android.gms.drive.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Filter {
    final String operator;
    final SearchableMetadataField<?> field;
    final Object value;
    final List<Filter> operands;

    Filter(String operator, SearchableMetadataField<?> field, Object value, Filter... operands) {
        this.operator = operator;
        this.field = field;
        this.value = value;
        this.operands = operands.length == 0 ? Collections.<Filter>emptyList() : Arrays.asList(operands);
    }
}
