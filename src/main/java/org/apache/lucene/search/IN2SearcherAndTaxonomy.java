package org.apache.lucene.search;

import com.syrovia.dor.indexObject.IndexPathInfo;

import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;

/** An acquired searcher/taxonomy pair with the index it came from and its facet config. */
public class IN2SearcherAndTaxonomy {
  public final IndexPathInfo IndexPathObject;
  public final SearcherAndTaxonomy SearchObject;
  public final FacetsConfig taxConfig;

  public IN2SearcherAndTaxonomy(IndexPathInfo IndexPathObject, SearcherAndTaxonomy SearchObject, FacetsConfig taxConfig) {
    this.IndexPathObject = IndexPathObject;
    this.SearchObject = SearchObject;
    this.taxConfig = taxConfig;
  }
}
