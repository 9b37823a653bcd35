;; Checks that cached-indexed computes each element only on first read and only once, and that
;; fold-map and fold-filter wrap reducing functions.
(ns null-test
  (:require [clojure.test :refer [deftest is]]
            [null :refer [cached-indexed fold-map fold-filter]]))

(defn- loading [n]
  ;; loads records each index the loader gets, so tests can check load order and repeats.
  (let [loads (atom [])]
    [loads (cached-indexed n (fn [i] (swap! loads conj i) (* 10 i)))]))

(deftest nth-loads-once-on-first-use
  (let [[loads xs] (loading 3)]
    (is (= [] @loads))
    (is (= [10 10] [(nth xs 1) (nth xs 1)]))
    (is (= [1] @loads))
    (is (= [0 :none :none] (map #(nth xs % :none) [0 -1 3])))))

(deftest seq-in-order-through-nth
  (let [[loads xs] (loading 3)]
    (nth xs 1)
    (is (= 0 (first xs)))
    (is (= [1 0] @loads))
    (is (= [0 10 20] (seq xs)))
    (is (= [1 0 2] @loads))
    (is (nil? (seq (cached-indexed 0 identity))))))

(deftest folds-with-reduce
  (is (= [2 4] (reduce (fold-filter (fold-map conj inc) odd?) [] [1 2 3 4])))
  ;; Mapped inputs 1, 2, 3: the sum reaches 3, then input 3 returns it via reduced.
  (is (= 3 (reduce (fold-map #(if (= %2 3) (reduced %1) (+ %1 %2)) inc)
                   0 (range 10)))))
