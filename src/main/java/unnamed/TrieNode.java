/*
 * Node of a trie whose children are keyed by the int that KeySource.keyAt returns, with a key
 * stored at the node where it ends.
 */
package unnamed;

import android.util.SparseArray;

import androidx.annotation.Nullable;

public final class TrieNode {

  public final SparseArray<TrieNode> children;

  @Nullable public KeySource value;

  public TrieNode(int initialChildArraySize) {
    children = new SparseArray<>(initialChildArraySize);
  }

  public final void insert(KeySource key, int index, int length) {
    int childCharacter = key.keyAt(index);
    TrieNode child = children.get(childCharacter);
    if (child == null) {
      child = new TrieNode(1);
      children.put(key.keyAt(index), child);
    }
    // Recursion covers positions index through length inclusive, so insert(key, 0, 2) descends by
    // keyAt(0), keyAt(1) and keyAt(2). Inserting the same path again overwrites value.
    if (length > index) {
      child.insert(key, index + 1, length);
    } else {
      child.value = key;
    }
  }
}
