/*
 * Caches the product category list from the first query that passes throwIfNotOK, and returns that
 * list until clearProdsCache empties the cache.
 */
package tw.com.soldeto.app.services

import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.exceptions.ExpectedException
import tw.com.soldeto.app.repos.FA004Repo

class FA004Service(prodRepo:FA004Repo?)
{
    var cates: List<FA004Repo.ProdCategory>? = null;
    private val repo: FA004Repo?;

    init{
        this.repo = prodRepo;
    }

    /**
     * Synchronized with clearProdsCache, so a cache clear cannot run while the cache is being
     * filled.
     */
    @Synchronized
    @Throws(ExpectedException::class)
    fun getProducts(activity: BaseController?): List<FA004Repo.ProdCategory>
    {
        if(cates!=null){
            return cates!!;
        }

        val res = repo!!.prodQuery(activity!!);
        res!!.throwIfNotOK();

        // cates is set only after throwIfNotOK returns, so a rejected result leaves the cache
        // empty and the next call queries again.
        cates = res.records;

        return cates!!;
    }

    @Synchronized
    fun clearProdsCache()
    {
        cates = null;
    }
}
