package com.zalvelix.common.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Utility methods for checking method arguments.
 */
public class ArgumentChecks {

    /**
     * Checks that the given argument is not null, not a blank string and not an empty array,
     * collection or map.
     *
     * @param argument The argument to check.
     * @param argumentName The name of the argument.
     */
    public static void requireNotEmpty(final Object argument, String argumentName) {
        // Any other non-null type, such as a number or a custom object, passes without further
        // checks.
        if (argument == null) {
            throw new IllegalArgumentException(argumentName + " must be specified");
        }

        // Strings are trimmed first, so text of only spaces fails the same way as an empty string.
        if ( argument instanceof String )
        {
            if ( argument.toString().trim().length() == 0)
            {
                throw new IllegalArgumentException( argumentName + " must be specified" );
            }
        }
        else if ( argument.getClass().isArray() )
        {
            // Array.getLength also handles primitive arrays such as int[], which a cast to
            // Object[] would not.
            if ( (Array.getLength(argument)) == 0)
            {
                throw new IllegalArgumentException( argumentName + " must be specified" );
            }
        }
        else if ( argument instanceof java.util.Collection)
        {
            if ( ((Collection<?>)argument).isEmpty())
            {
                throw new IllegalArgumentException( argumentName + " must be specified" );
            }
        }
        else if ( argument instanceof java.util.Map )
        {
            if ( ((Map<?,?>)argument).isEmpty())
            {
                throw new IllegalArgumentException( argumentName + " must be specified" );
            }
        }
    }

}
