/*
 * Wrappers for lists of parameters that turn into one string through toString. CSVParams holds the
 * list, and each subclass changes only the separator: comma, space, tab or pipe.
 */
package au.kinde.sdk.infrastructure

class CollectionFormats {
    open class CSVParams {
        var params: List<String>

        constructor(params: List<String>) : super() {
            this.params = params
        }

        constructor(vararg params: String) : this(params.toList())

        /**
         * For example, ["a","b"] gives "a,b".
         */
        override fun toString(): String = params.joinToString(",")
    }

    /**
     * Its no-argument construction reaches SSVParams' vararg constructor with no items, so the
     * list is empty and joins with spaces.
     */
    class SPACEParams : SSVParams()

    /**
     * Because this class is open, SPACEParams can inherit its space join.
     */
    open class SSVParams(
        params: List<String>,
    ) : CSVParams(params) {
        constructor(vararg params: String) : this(params.toList())

        override fun toString(): String = params.joinToString(" ")
    }

    class TSVParams(
        params: List<String>,
    ) : CSVParams(params) {
        constructor(vararg params: String) : this(params.toList())

        override fun toString(): String = params.joinToString("\t")
    }

    class PIPESParams(
        params: List<String>,
    ) : CSVParams(params) {
        constructor(vararg params: String) : this(params.toList())

        override fun toString(): String = params.joinToString("|")
    }
}
