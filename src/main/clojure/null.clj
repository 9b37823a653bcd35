;; Loads indexed elements on demand and caches them in an array of soft references, so the garbage
;; collector can reclaim them and they reload later. Also builds lazy index sequences and reducer
;; adapters.
(ns null
  (:import java.lang.ref.SoftReference))

(defn- cached-nth
  [lockee i ^objects refs load-nth]
  (fn []
    (locking lockee
      ;; A nil slot or a cleared reference both give nil, which forces a reload.
      (let [cached (when-let [^SoftReference r (aget refs i)] (.get r))]
        (or cached
            (let [element (load-nth i)]
              (aset refs i (SoftReference. element))
              element))))))

(defn- cached-seq-from
  [^objects refs this]
  (letfn [(seq-from [i]
            (when (< i (alength refs))
              ;; Each element comes through nth only when the seq is realized.
              (lazy-seq (cons (nth this i)
                              (seq-from (inc i))))))]
    seq-from))

;; ============================================================
;; Util

;; Re-wraps a reduced result so it survives an outer reduce unwrapping it.
(defn- wrapper [f]
  (fn [acc x]
    (let [res (f acc x)]
      (if (reduced? res)
        (reduced res)
        res))))

;; ============================================================
;; Fold

(defn fold-map [reducer map-fn]
  (fn [acc x] (reducer acc (map-fn x))))

(defn fold-filter [reducer pred]
  (fn [acc x]
    (if (pred x)
      (reducer acc x)
      ;; Rejected items leave acc unchanged.
      acc)))

;; ============================================================
;; Cached collection

;; n elements, element i loaded by (load-nth i) on first use and kept in a soft reference.
(defn cached-indexed [n load-nth]
  (let [refs (object-array n)]
    (reify
      clojure.lang.Counted
      (count [_] n)
      clojure.lang.Indexed
      (nth [this i] ((cached-nth this i refs load-nth)))
      (nth [this i not-found] (if (< -1 i n) (.nth this i) not-found))
      clojure.lang.Seqable
      (seq [this] ((cached-seq-from refs this) 0)))))
