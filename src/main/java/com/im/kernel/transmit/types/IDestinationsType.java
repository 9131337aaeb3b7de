package com.im.kernel.transmit.types;

import java.util.List;

/**
 * The category tabs of the forward screen, in select mode or in search mode.
 */
public interface IDestinationsType {
    List<String> getTypes();

    /** Position of the type in this list, or 0 (the first tab) when it has none. */
    int getTypePosition(String type);
}
