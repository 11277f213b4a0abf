// Stand-in for Beyond Dimensions' StorageRequest: an insertion into a net, as a rule sees it.
package com.wintercogs.beyonddimensions.api.dimensionnet.rule;

import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;

public record StorageRequest(DimensionsNet net, IStackKey<?> key, long amount) {
}
