/*
 * Copies a collection into an array while tolerating a size that changes during iteration. Each
 * variant sizes its buffer from size, writes elements as the iterator yields them, grows the
 * buffer by about 1.5 times when more arrive and trims it when fewer do. The second variant fills
 * the caller's array when it is large enough, otherwise a new array of the same component type.
 */
package collections

private val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

public fun Collection<*>.toArray(): Array<Any?> {
  val size = size
  return if (size == 0) {
    // Empty collections share one zero-length array instead of allocating a new one.
    EMPTY_ARRAY
  } else {
    val iterator = iterator()
    // The collection may have emptied after size was read; that case returns the shared empty
    // array too.
    if (!iterator.hasNext()) {
      EMPTY_ARRAY
    } else {
      var result = arrayOfNulls<Any>(size)
      var index = 0

      while (true) {
        val resultIndex = index + 1
        result[index] = iterator.next()

        if (resultIndex >= result.size) {
          if (!iterator.hasNext()) {
            break
          }

          // Structural modification: re-allocate with 1.5 growth factor:
          index = (resultIndex * 3 + 1) ushr 1
          // From 4 filled slots the new size is (4*3+1) ushr 1 = 6; a result not above resultIndex
          // is treated as overflow.
          if (index <= resultIndex) {
            // The growth overflowed: cap at the largest supported array size
            index = 2147483645
            if (resultIndex >= 2147483645) {
              throw OutOfMemoryError()
            }
          }
          result = result.copyOf(index)
        } else if (!iterator.hasNext()) {
          // With fewer elements than size, the buffer is trimmed to the count written, so size 5
          // with 3 elements gives length 3.
          result = result.copyOf(resultIndex)
          break
        }

        index = resultIndex
      }

      result
    }
  }
}

public fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
  val size = size
  return if (size == 0) {
    // An empty collection is signalled by a null in slot 0 of the caller's array, which is
    // returned.
    if (array.size > 0) {
      array[0] = null
    }

    array
  } else {
    val iterator = iterator()
    if (!iterator.hasNext()) {
      if (array.size > 0) {
        array[0] = null
      }

      array
    } else {
      var result = if (size <= array.size) {
        array
      } else {
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
      }

      var index = 0

      while (true) {
        val resultIndex = index + 1
        result[index] = iterator.next()

        if (resultIndex >= result.size) {
          if (!iterator.hasNext()) {
            break
          }

          // Structural modification: re-allocate with 1.5 growth factor:
          index = (resultIndex * 3 + 1) ushr 1
          if (index <= resultIndex) {
            // The growth overflowed: cap at the largest supported array size
            index = 2147483645
            if (resultIndex >= 2147483645) {
              throw OutOfMemoryError()
            }
          }
          result = result.copyOf(index)
        } else if (!iterator.hasNext()) {
          // When the caller's array is reused and has room past the last element, a null is
          // written after it instead of shrinking.
          if (result === array) {
            array[resultIndex] = null
            break
          }

          result = result.copyOf(resultIndex)
          break
        }

        index = resultIndex
      }

      result
    }
  }
}
